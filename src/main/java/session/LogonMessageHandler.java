package session;

import app.workflow.FailureException;

/**
 * Handles the Logon of the counterparty, checking its MsgSeqNum.
 */
class LogonMessageHandler extends AbstractSequenceCheck {

  LogonMessageHandler(SessionMessageProcessor processor, SessionContext context) throws FailureException {
    super(processor, context);
  }
}
