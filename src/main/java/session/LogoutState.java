/*
 * Handles an incoming Logout. handleLogon records LOGOUT_RECEIVED_STATE, runs the inherited
 * logged-on path, whose body node is answered by respondToLogout, and then logs the receipt. The
 * response advances the expected incoming number, sends a logout unless one was already sent, and
 * transitions to LOGGED_OUT_STATE or LOGGED_ON_STATE.
 */
package session;

import fix.dictionary.UnknownFieldException;
import app.workflow.BodyNode;
import app.workflow.ElementList;
import app.workflow.FailureException;
import app.workflow.LinkedFlowNode;
import app.workflow.TerminalNode;

class LogoutState extends AbstractLogonState {
  final SessionMessageProcessor processor;

  LogoutState(SessionMessageProcessor processor, SessionContext context) throws FailureException {
    super(processor, SessionMessageProcessor.LOGOUT_MSG_TYPE, context);
    this.processor = processor;
  }

  protected BodyNode newLogoutMessage(String name, boolean flag) throws FailureException {
    return owner.newBodyNode(msgType, name, true);
  }

  @Override
  void handleLogon(TerminalNode node) throws FailureException, UnknownFieldException {
    ElementList body = node.body();
    // The state is set only when the session is not already in LOGOUT_RECEIVED_STATE; otherwise
    // the branch is empty.
    body.add(ExprUtil.update(owner.isInState(SessionMessageProcessor.LOGOUT_RECEIVED_STATE),
        ExprUtil.empty(), owner.setState(SessionMessageProcessor.LOGOUT_RECEIVED_STATE)));
    super.handleLogon(node);
    addLog("Logout received", body);
  }

  void respondToLogout(BodyNode node) throws UnknownFieldException {
    // The expected sequence number is advanced before the logout is sent.
    node.body().add(owner.expectedSeqNumRef());
    finishLogout(node);
    node.body().add(owner.transition(ExprUtil.either(SessionMessageProcessor.LOGGED_OUT_STATE,
        SessionMessageProcessor.LOGGED_ON_STATE)));
  }

  private void finishLogout(BodyNode node) throws UnknownFieldException {
    sendAndLogout(node, null, null);
  }

  @Override
  void processMessage(LinkedFlowNode node) throws UnknownFieldException {
    // The cast relies on newMessage creating body nodes for this class.
    respondToLogout((BodyNode) node);
  }

  @Override
  protected LinkedFlowNode newMessage(String name, boolean flag) throws FailureException {
    return newLogoutMessage(name, flag);
  }
}
