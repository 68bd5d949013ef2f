/*
 * Builds the sequence checks for the Logon message. handleLogon feeds the incoming node into
 * seqNumPredicate, and handleLogonSequence then adds three branches in order: the expected,
 * too-low and too-high sequence numbers. The expected branch sets the heartbeat interval, receive
 * timeout, logged-on state and logon time. When the session supports NextExpectedMsgSeqNum, it
 * also compares the peer's expectation with our next outgoing number and resends or gap-fills the
 * difference. A duplicate-logon check is OR-ed in front of the inherited logon body.
 */
package session;

import compiler.TimeUnits;
import expr.BoolLiteral;
import expr.ColumnAccess;
import expr.Expression;
import expr.ListExpr;
import expr.NodeSequence;
import expr.NumericConstant;
import expr.VariableExpr;
import fix.dictionary.FieldType;
import fix.dictionary.UnknownFieldException;
import app.workflow.EndNode;
import app.workflow.FailureException;
import app.workflow.FlowElement;
import app.workflow.LinkedFlowNode;
import app.workflow.LoopValue;
import app.workflow.PredicateNode;
import app.workflow.TerminalNode;
import session2.FixSession;

abstract class AbstractSequenceCheck extends AbstractSessionMessageBuilder {
  final ColumnAccess heartBtInt;

  /**
   * Created with an always-true condition. Its branches are added by the handle* methods and its
   * input by handleLogon.
   */
  final PredicateNode seqNumPredicate;

  /**
   * This is null when the session does not support NextExpectedMsgSeqNum. Every read of it is
   * guarded by the same session check.
   */
  final ColumnAccess nextExpectedMsgSeqNum;

  final SessionMessageProcessor processor;

  AbstractSequenceCheck(SessionMessageProcessor processor, SessionContext context) throws FailureException {
    super(processor, SessionMessageProcessor.LOGON_MSG_TYPE, context);
    this.processor = processor;
    LoopValue heartBtIntValue = sessionMessage.addField("HeartBtInt", processor.typeForIndex(FieldType.INT.maxLength()));
    heartBtInt = ExprUtil.column(heartBtIntValue, true);
    if (((FixSession) owner.session).supportsNextExpectedMsgSeqNum()) {
      LoopValue nextExpectedValue = sessionMessage.addField("NextExpectedMsgSeqNum", processor.typeForIndex(FieldType.SEQ_NUM.maxLength()));
      nextExpectedMsgSeqNum = ExprUtil.column(nextExpectedValue, true);
    } else {
      nextExpectedMsgSeqNum = null;
    }
    seqNumPredicate = context.newPredicate();
    seqNumPredicate.setCondition(BoolLiteral.TRUE);
  }

  TerminalNode buildExpectedSeqNumNode() throws FailureException {
    TerminalNode node = owner.newTerminalNode(msgType, "$expectedIncomingSeqNum");
    node.setCondition(ExprUtil.equal(bodyMessage, owner.msgSeqNum));
    return node;
  }

  private Expression buildDuplicateLogonCheck() throws FailureException {
    TerminalNode node = owner.newTerminalNode(msgType, "$duplicateLogon");
    node.setCondition(owner.isLoggedOn());
    addLog("Duplicate logon", node.body());
    sessionLog.add(node);
    return node.condition();
  }

  @Override
  Expression buildLogonBody() throws FailureException, UnknownFieldException {
    // The duplicate-logon node is registered before the inherited body is built.
    return ExprUtil.or(buildDuplicateLogonCheck(), super.buildLogonBody());
  }

  void checkSequenceNumbers() throws FailureException, UnknownFieldException {
    TerminalNode node = buildExpectedSeqNumNode();
    seqNumPredicate.addBranch(node);
    // The hook receives the expected-sequence node once. The assert requires it to be empty, so a
    // second call with a hook present trips it.
    if (owner.sequenceCheckHook != null) {
      assert owner.sequenceCheckHook.get() == null;
      owner.sequenceCheckHook.set(node);
    }
    NodeSequence body = node.body();
    VariableExpr outgoingSeqNum = null;
    if (((FixSession) owner.session).supportsNextExpectedMsgSeqNum()) {
      ListExpr tooHighBlock = new ListExpr();
      // If the peer expects a number above our next outgoing one, the branch only logs "Too high
      // MsgSeqNum".
      body.add(ExprUtil.ifThen(ExprUtil.and(ExprUtil.isPresent(nextExpectedMsgSeqNum), ExprUtil.greater(ExprUtil.convert(nextExpectedMsgSeqNum, owner.seqNumType, false), owner.nextOutgoingSeqNum)), tooHighBlock));
      addLog("Too high MsgSeqNum", tooHighBlock);
      tooHighBlock.add(ExprUtil.empty());
      // Snapshots nextOutgoingSeqNum before the expected-sequence reference and the session fields
      // are added, so the later comparison sees the value from before this logon's own processing.
      outgoingSeqNum = ExprUtil.newVariable(owner.seqNumType, true);
      body.add(ExprUtil.assign(outgoingSeqNum, owner.nextOutgoingSeqNum));
    }
    body.add(owner.expectedSeqNumRef());
    addSessionFields(true, node);
    if (((FixSession) owner.session).supportsNextExpectedMsgSeqNum()) {
      assert nextExpectedMsgSeqNum != null;
      assert outgoingSeqNum != null;
      Expression nextExpected = ExprUtil.convert(nextExpectedMsgSeqNum, owner.seqNumType, false);
      ListExpr resendBlock = new ListExpr();
      // If the peer expects less than the snapshot, the range from its expectation up to the
      // snapshot is handed on: resendRange when messages are persisted, gapFillRange otherwise.
      // Example: peer expects 5 and the snapshot is 9, so the range is 5 to 9.
      body.add(ExprUtil.ifThen(ExprUtil.and(ExprUtil.isPresent(nextExpectedMsgSeqNum), ExprUtil.less(nextExpected, outgoingSeqNum)), resendBlock));
      if (((FixSession) owner.session).isPersistMessages())
        resendRange(nextExpected, outgoingSeqNum, node, resendBlock);
      else
        gapFillRange(nextExpectedMsgSeqNum, outgoingSeqNum, node, resendBlock);
    }
  }

  void handleLogonSequence() throws FailureException, UnknownFieldException {
    // The expected-sequence branch must be added first because checkSequenceNumbers also fills the
    // hook.
    checkSequenceNumbers();
    handleTooLowSeqNum();
    handleTooHighSeqNum();
  }

  @Override
  final void handleLogon(TerminalNode node) throws FailureException, UnknownFieldException {
    seqNumPredicate.addInput((FlowElement) node);
    handleLogonSequence();
  }

  void addSessionFields(boolean flag, LinkedFlowNode node) throws UnknownFieldException {
    // The boolean is not read here. Both callers get the same heartbeat setup, state change and
    // logon time.
    processMessage(node);
    node.body().add(owner.setState(SessionMessageProcessor.LOGGED_ON_STATE));
    node.body().add(ExprUtil.assign(owner.logonTime, ExprUtil.now()));
  }

  // Derives the heartbeat interval and the receive timeout (2.4 intervals) from HeartBtInt.
  private void processMessage(LinkedFlowNode node) {
    // Interval = HeartBtInt converted to the interval's type, times TimeUnits.SECONDS, minus
    // HEARTBEAT_MARGIN.
    node.body().add(ExprUtil.assign(owner.heartbeatInterval, ExprUtil.minus(ExprUtil
        .multiply(ExprUtil.convert(this.heartBtInt, owner.heartbeatInterval.getType(), false), TimeUnits.SECONDS), SessionMessageProcessor.HEARTBEAT_MARGIN)));
    // Reads the interval assigned just above, so this must come second. Example: HeartBtInt 30
    // gives 30 seconds less the margin, and the timeout is 2.4 times that.
    node.body().add(ExprUtil.assign(owner.receiveTimeout, ExprUtil.convert(ExprUtil.multiply(NumericConstant.of(2.4D), owner.heartbeatInterval), owner.receiveTimeout.getType(), false)));
  }

  private void handleTooHighSeqNum() throws FailureException, UnknownFieldException {
    TerminalNode node = owner.newTerminalNode(msgType, "$tooHighIncomingSeqNum");
    // A too-high logon is still accepted. One end node applies the session fields, and a second
    // carries the logon response built by sendLogonResponse.
    node.setCondition(ExprUtil.greater(bodyMessage, owner.msgSeqNum));
    addLog("Too high MsgSeqNum", node.body());
    seqNumPredicate.addBranch(node);
    EndNode responseNode = owner.newEndNode(msgType, "$tooHighIncomingSeqNum$logonResponse", false);
    responseNode.addInput(node);
    addSessionFields(false, responseNode);
    EndNode resendNode = owner.newEndNode(msgType, "$tooHighIncomingSeqNum$resendRequest", false);
    resendNode.addInput(node);
    sendLogonResponse(false, node, resendNode.body());
  }

  private void handleTooLowSeqNum() throws FailureException {
    TerminalNode node = owner.newTerminalNode(msgType, "$tooLowIncomingSeqNum");
    // A too-low number is only logged; this branch builds no response.
    node.setCondition(ExprUtil.less(bodyMessage, owner.msgSeqNum));
    seqNumPredicate.addBranch(node);
    addLog("Too low MsgSeqNum", node.body());
  }
}
