/*
 * Builds the flow-graph nodes for an incoming session message that carries PossDupFlag and
 * OrigSendingTime. The logon body is the anyOf of three conditions: a not-logged-on check, a
 * possible-duplicate and sending-time check, and the superclass's own body. Each of these builders
 * also registers its own terminal node as it runs. handleLogon creates the logged-on node through
 * the subclass's newMessage, lets the subclass fill it in processMessage, and can add resend
 * tracking. Reject paths pair sendReject with sendAndLogout, and sendAndLogout is guarded so that
 * a logout is not sent again once the session is in LOGOUT_SENT_STATE.
 */
package session;

import expr.BoolLiteral;
import expr.ColumnAccess;
import expr.Expression;
import expr.ListExpr;
import expr.StringValue;
import fix.dictionary.FieldType;
import fix.dictionary.UnknownFieldException;
import app.workflow.BodyNode;
import app.workflow.ElementList;
import app.workflow.EndNode;
import app.workflow.FailureException;
import app.workflow.FlowElement;
import app.workflow.LinkedFlowNode;
import app.workflow.LoopValue;
import app.workflow.PredicateNode;
import app.workflow.TerminalNode;
import session2.FixSession;
import types.DataType;

abstract class AbstractLogonState extends AbstractSessionMessageBuilder {
  final ColumnAccess origSendingTime;

  final ColumnAccess possDupFlag;

  final SessionMessageProcessor processor;

  AbstractLogonState(SessionMessageProcessor processor, StringValue messageType, SessionContext context) throws FailureException {
    super(processor, messageType, context);
    this.processor = processor;
    // Both fields are declared on the shared sessionMessage in the constructor, sized by the
    // maximum length of their field type, so that any later check can read them as columns.
    LoopValue possDupValue = sessionMessage.addField("PossDupFlag", processor.typeForIndex(FieldType.BOOLEAN.maxLength()));
    possDupFlag = ExprUtil.column(possDupValue, true);
    LoopValue origSendingTimeValue = sessionMessage.addField("OrigSendingTime", processor.typeForIndex(FieldType.UTC_TIMESTAMP.maxLength()));
    origSendingTime = ExprUtil.column(origSendingTimeValue, true);
  }

  void addHeaderCheck(TerminalNode node) {
    // Adds to the node's existing condition the requirement that the message's sequence number
    // equals the expected msgSeqNum. ResendResponder overrides this with an empty body.
    node.setCondition(ExprUtil.and(ExprUtil.equal(bodyMessage, owner.msgSeqNum), node.condition()));
  }

  protected abstract LinkedFlowNode newMessage(String name, boolean flag) throws FailureException;

  @Override
  void rejectBadSessionId(TerminalNode node) throws FailureException, UnknownFieldException {
    // A bad session ID produces two outputs from the same terminal node: a CompID-problem reject
    // and a guarded logout.
    EndNode rejectNode = owner.newEndNode(msgType, "$badSessionId$reject", true);
    rejectNode.addInput(node);
    sendReject(rejectNode, RejectReason.COMPID_PROBLEM, null, false);

    BodyNode logoutNode = owner.newBodyNode(msgType, "$badSessionId$logout", true);
    logoutNode.addInput(node);
    sendAndLogout(logoutNode, null, null);
  }

  @Override
  Expression buildLogonBody() throws FailureException, UnknownFieldException {
    // The bad-session-ID and bad-time builders run before the superclass body, so their nodes are
    // created first.
    return ExprUtil.anyOf(new Expression[]{buildBadSessionIdReject(), buildBadTimeReject(), super.buildLogonBody()});
  }

  @Override
  void handleLogon(TerminalNode node) throws FailureException, UnknownFieldException {
    LinkedFlowNode loggedOnNode = newMessage("$loggedOn", false);
    loggedOnNode.addInput(node);
    processMessage(loggedOnNode);
    // Resend tracking is wired only when the session enables it. Without it, the logged-on node is
    // the only output.
    if (((FixSession) owner.session).isResendTrackingEnabled()) {
      addHeaderCheck(node);
      // A resend is pending while either bound is non-zero. When both are zero, no request is
      // outstanding and the resend node does not fire.
      Expression resendPending = ExprUtil.or(ExprUtil.notEqual(owner.resendBeginSeqNum, ExprUtil.zero(owner.seqNumType)), ExprUtil.notEqual(owner.resendEndSeqNum, ExprUtil.zero(owner.seqNumType)));
      BodyNode resendNode = owner.newBodyNode(msgType, "$resendRequest", false);
      resendNode.setCondition(resendPending);
      resendNode.addInput(node);
      ListExpr resendBlock = new ListExpr();
      // If the incoming number has reached resendEndSeqNum, the whole range has arrived, so begin,
      // end and chunk end are reset to zero in one chained assignment. Otherwise resendBlock runs
      // only when a chunk end is set and has been reached. Example: end 50, chunk end 20, incoming
      // 25 gives 25 < 50, then 20 > 0 and 25 >= 20, so resendBlock runs.
      resendNode.body().add(ExprUtil.ifElse(ExprUtil.greaterOrEqual(bodyMessage, owner.resendEndSeqNum), new ListExpr(ExprUtil.assignAction(owner.resendBeginSeqNum, ExprUtil.assign(owner.resendEndSeqNum, ExprUtil.assign(owner.resendChunkEnd, ExprUtil.zero(owner.seqNumType)))), ExprUtil.empty()), ExprUtil.ifElse(ExprUtil.and(ExprUtil.greater(owner.resendChunkEnd, ExprUtil.zero(owner.seqNumType)), ExprUtil.greaterOrEqual(bodyMessage, owner.resendChunkEnd)), resendBlock, new ListExpr(ExprUtil.empty()))));
      // resendBlock is filled by sendMessage, and the message it sends moves nextOutgoingSeqNum to
      // the incoming number plus one.
      sendMessage(resendNode, resendBlock, ExprUtil.assign(owner.nextOutgoingSeqNum, ExprUtil.plus(bodyMessage, ExprUtil.one(owner.seqNumType))), owner.resendEndSeqNum);
    }
  }

  abstract void processMessage(LinkedFlowNode node) throws UnknownFieldException;

  void sendAndLogout(BodyNode node, StringValue text, SessionStatusHolder status) throws UnknownFieldException {
    // The logout is skipped once the session is in LOGOUT_SENT_STATE, so repeated failures cannot
    // emit a second logout.
    node.setCondition(ExprUtil.not(owner.isInState(SessionMessageProcessor.LOGOUT_SENT_STATE)));
    super.sendMessage(node, node.body(), text, status);
  }

  Expression buildBadSessionIdReject() throws FailureException {
    // Any message of this type that arrives while the session is not logged on is logged and
    // collected in sessionLog. The condition is returned so that the caller can combine it.
    Expression notLoggedOn = ExprUtil.not(owner.isLoggedOn());
    TerminalNode node = owner.newTerminalNode(msgType, "$notLoggedOn");
    node.setCondition(notLoggedOn);
    addLog("First message is not a Logon", node.body());
    sessionLog.add(node);
    return notLoggedOn;
  }

  private Expression buildBadTimeReject() throws FailureException, UnknownFieldException {
    assert !msgType.equals(SessionMessageProcessor.POSS_DUP_EXEMPT_MSG_TYPE);
    TerminalNode possDupNode = owner.newTerminalNode(msgType, "$possDup");
    Expression isPossDup = ExprUtil.equal(possDupFlag, SessionMessageProcessor.FLAG_YES);
    // A possible duplicate must carry PossDupFlag Y and a sequence number at or below the expected
    // one. Example: with 10 expected, incoming 10 or 7 matches and 11 does not.
    possDupNode.setCondition(ExprUtil.and(isPossDup, ExprUtil.or(ExprUtil.equal(bodyMessage, owner.msgSeqNum), ExprUtil.less(bodyMessage, owner.msgSeqNum))));
    sessionLog.add(possDupNode);
    // The message is treated as too early when OrigSendingTime, parsed as a timestamp with the
    // owner's format, is later than SendingTime.
    Expression sentTooEarly = ExprUtil.greater(ExprUtil.convert(origSendingTime, DataType.TIMESTAMP_TYPE, false, owner.timestampFormat), ExprUtil.convert(sendingTimeField,
        DataType.TIMESTAMP_TYPE, false, owner.timestampFormat));
    TerminalNode accuracyNode;
    // When OrigSendingTime checking is on, an always-true predicate splits the possDup node into
    // two branches. If the field is present and too late, it is an accuracy problem. If it is
    // absent, a required-tag-missing reject is sent. When checking is off, accuracyNode is
    // possDupNode itself, so the reject and logout below hang directly off every matching possible
    // duplicate.
    if (((FixSession) owner.session).checksOrigSendingTime()) {
      PredicateNode predicate = owner.newPredicate();
      predicate.addInput((FlowElement) possDupNode);
      predicate.setCondition(BoolLiteral.TRUE);
      accuracyNode = owner.newTerminalNode(msgType, "$possDup$sendingTimeAccuracyProblem");
      accuracyNode.setCondition(ExprUtil.and(ExprUtil.isPresent(origSendingTime), sentTooEarly));
      predicate.addBranch(accuracyNode);
      TerminalNode missingNode = owner.newTerminalNode(msgType, "$possDup$withoutOrigSendingTime");
      missingNode.setCondition(ExprUtil.isAbsent(origSendingTime));
      predicate.addBranch(missingNode);
      sendReject(missingNode, RejectReason.REQUIRED_TAG_MISSING, SessionMessageProcessor.ORIG_SENDING_TIME_REJECT_TEXT, true);
    } else {
      accuracyNode = possDupNode;
    }
    // The reject node and the logout node each get a fresh ElementList body before sendReject and
    // sendAndLogout add to it.
    EndNode rejectNode = owner.newEndNode(msgType, "$possDup$sendingTimeAccuracyProblem$reject", true);
    rejectNode.setBody(new ElementList());
    rejectNode.addInput(accuracyNode);
    sendReject(rejectNode, RejectReason.SENDINGTIME_ACCURACY_PROBLEM, null, true);
    BodyNode logoutNode = owner.newBodyNode(msgType, "$possDup$sendingTimeAccuracyProblem$logout", true);
    logoutNode.setBody(new ElementList());
    logoutNode.addInput(accuracyNode);
    sendAndLogout(logoutNode, null, null);
    // Only the flag test is returned, not the sequence-number part of the possDup condition.
    return isPossDup;
  }
}
