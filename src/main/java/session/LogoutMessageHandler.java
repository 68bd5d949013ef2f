package session;

import app.workflow.BodyNode;
import app.workflow.FailureException;
import app.workflow.LinkedFlowNode;
import app.workflow.TerminalNode;
import fix.dictionary.UnknownFieldException;

/**
 * Answers the Logout of the counterparty when this side has not sent one:
 * the reply is a Logout, after which the session is logged out.
 */
class LogoutMessageHandler extends AbstractLogonState {

  LogoutMessageHandler(SessionMessageProcessor processor, SessionContext context) throws FailureException {
    super(processor, SessionMessageProcessor.LOGOUT_MSG_TYPE, context);
  }

  @Override
  protected LinkedFlowNode newMessage(String name, boolean flag) throws FailureException {
    return owner.newBodyNode(msgType, name, flag);
  }

  @Override
  void handleLogon(TerminalNode node) throws FailureException, UnknownFieldException {
    node.setCondition(ExprUtil.and(node.condition(), ExprUtil.not(owner.isInState(SessionMessageProcessor.LOGOUT_SENT_STATE))));
    super.handleLogon(node);
  }

  @Override
  void processMessage(LinkedFlowNode node) throws UnknownFieldException {
    sendAndLogout((BodyNode) node, null, null);
    node.body().add(owner.setState(SessionMessageProcessor.LOGGED_OUT_STATE));
  }
}
