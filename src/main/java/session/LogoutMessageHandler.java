package session;

import app.workflow.FailureException;
import app.workflow.LinkedFlowNode;
import expr.ColumnAccess;
import expr.Expression;
import fix.dictionary.FieldType;
import fix.dictionary.UnknownFieldException;

/**
 * Handles the SequenceReset of the counterparty (a gap fill or a reset): the
 * next message expected from it has the MsgSeqNum given as NewSeqNo. A gap
 * fill is resent with PossDupFlag, so the PossDupFlag checks do not apply.
 */
class LogoutMessageHandler extends AbstractLogonState {
  final ColumnAccess newSeqNo;

  LogoutMessageHandler(SessionMessageProcessor processor, SessionContext context) throws FailureException {
    super(processor, SessionMessageProcessor.POSS_DUP_EXEMPT_MSG_TYPE, context);
    newSeqNo = ExprUtil.column(sessionMessage.addField("NewSeqNo", processor.typeForIndex(FieldType.SEQ_NUM.maxLength())), true);
  }

  @Override
  protected LinkedFlowNode newMessage(String name, boolean flag) throws FailureException {
    return owner.newEndNode(msgType, name, flag);
  }

  @Override
  Expression buildLogonBody() throws FailureException, UnknownFieldException {
    return buildBadSessionIdReject();
  }

  @Override
  void processMessage(LinkedFlowNode node) throws UnknownFieldException {
    node.body().add(ExprUtil.assign(owner.msgSeqNum, ExprUtil.convert(newSeqNo, owner.seqNumType, false)));
  }
}
