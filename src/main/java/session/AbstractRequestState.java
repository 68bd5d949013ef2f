/*
 * Base for session messages whose logged-on handling produces an outgoing message. newMessage is
 * answered with an end node created through owner under this message's type, and the subclasses
 * fill that node in processMessage.
 */
package session;

import expr.StringValue;
import app.workflow.EndNode;
import app.workflow.FailureException;
import app.workflow.LinkedFlowNode;

abstract class AbstractRequestState extends AbstractLogonState {
  final SessionMessageProcessor processor;

  AbstractRequestState(SessionMessageProcessor processor, StringValue messageType, SessionContext context) throws FailureException {
    super(processor, messageType, context);
    this.processor = processor;
  }

  protected EndNode newOutgoingRequest(String name, boolean flag) throws FailureException {
    return owner.newEndNode(msgType, name, flag);
  }

  @Override
  protected LinkedFlowNode newMessage(String name, boolean flag) throws FailureException {
    return newOutgoingRequest(name, flag);
  }
}
