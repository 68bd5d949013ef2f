/*
 * Answers an incoming ResendRequest. It declares BeginSeqNo and EndSeqNo and computes the last
 * sequence number to cover. It then resends stored messages when they are persisted, or gap-fills
 * the range when they are not. The expected incoming number is advanced only when the request
 * itself arrived in sequence. addHeaderCheck is empty, so handleLogon adds no sequence-equality
 * condition to this message's node.
 */
package session;

import expr.LongLiteral;
import expr.ColumnAccess;
import expr.Expression;
import expr.ListExpr;
import expr.VariableExpr;
import expr.Value;
import fix.dictionary.FieldType;
import fix.dictionary.FixVersion;
import fix.dictionary.UnknownFieldException;
import app.workflow.EndNode;
import app.workflow.FailureException;
import app.workflow.LinkedFlowNode;
import app.workflow.LoopValue;
import app.workflow.TerminalNode;
import session2.FixSession;

/**
 * Handles an incoming ResendRequest for the range BeginSeqNo to EndSeqNo.
 */
class ResendResponder extends AbstractRequestState {
  final ColumnAccess beginSeqNo;

  final ColumnAccess endSeqNo;

  final SessionMessageProcessor processor;

  ResendResponder(SessionMessageProcessor processor, SessionContext context) throws FailureException {
    super(processor, SessionMessageProcessor.RESEND_REQUEST_MSG_TYPE, context);
    this.processor = processor;
    LoopValue beginValue = sessionMessage.addField("BeginSeqNo", processor.typeForIndex(FieldType.INT.maxLength()));
    beginSeqNo = ExprUtil.column(beginValue, true);
    LoopValue endValue = sessionMessage.addField("EndSeqNo", processor.typeForIndex(FieldType.INT.maxLength()));
    endSeqNo = ExprUtil.column(endValue, true);
  }

  @Override
  void addHeaderCheck(TerminalNode node) {
  }

  void sendResendRange(EndNode node) throws UnknownFieldException {
    ColumnAccess beginColumn = this.beginSeqNo;
    // lastSeqNum is EndSeqNo, unless EndSeqNo is the open-ended marker or is at or beyond
    // nextOutgoingSeqNum, in which case it is nextOutgoingSeqNum minus one. Example: next outgoing
    // 20 gives 19 for EndSeqNo 0 (FIX42 or later), 15 for 15, and 19 for 25.
    VariableExpr lastSeqNum = ExprUtil.newVariable(owner.seqNumType, true);
    Value infinity;
    // EndSeqNo that stands for "up to the last message" differs by FIX version.
    if (owner.sessionSettings.fixVersion().isAtLeast(FixVersion.FIX42))
      infinity = this.zeroSeqNum;
    else
      infinity = LongLiteral.of(999999L);
    Expression end = ExprUtil.convert(endSeqNo, owner.seqNumType, false);
    node.body().add(ExprUtil.assign(lastSeqNum, ExprUtil.choose(ExprUtil.or(ExprUtil.equal(end, infinity),
        ExprUtil.greaterOrEqual(end, owner.nextOutgoingSeqNum)), ExprUtil.minus(owner.nextOutgoingSeqNum, ExprUtil.one(owner.seqNumType)), end)));
    if (((FixSession) owner.session).isPersistMessages())
      resendRange(beginColumn, lastSeqNum, node, node.body());
    else
      gapFillRange(beginColumn, lastSeqNum, node, node.body());
    // A request with a number other than the expected one does not move the expected incoming
    // sequence number.
    node.body().add(ExprUtil.ifThen(ExprUtil.equal(bodyMessage, owner.msgSeqNum), new ListExpr(owner.expectedSeqNumRef())));
  }

  @Override
  void processMessage(LinkedFlowNode node) throws UnknownFieldException {
    sendResendRange((EndNode) node);
  }
}
