/*
 * Handles the EstablishmentReject reply. It declares EstablishmentRejectCode as a template value
 * and builds a handler node named after the spec. The node's only element is a text expression
 * made from the session name, a fixed rejection phrase and the reject code.
 */
package session;

import app.workflow.EndNode;
import app.workflow.FailureException;
import app.workflow.LinkedFlowNode;
import app.workflow.LoopValue;
import app.workflow.Visitable;
import expr.ColumnAccess;
import fix.dictionary.model.UnknownMemberException;
import session2.TwimeSession;

class EstablishmentRejectMessage extends TemplateMessage {
  private final ColumnAccess rejectCode;
  
  public EstablishmentRejectMessage(SessionBuilder context) throws FailureException, UnknownMemberException {
    super("EstablishmentReject", context);
    LoopValue lv = lookupField("EstablishmentRejectCode");
    rejectCode = adapter.ref(lv, true);
  }

  EndNode buildReject() throws FailureException {
    // This is the same call that newMessage makes. Unlike the ack, no connect callback is set and
    // no session variables are assigned.
    EndNode reject = context.createHandler(messageTable.getName());
    reject.setTemplate(template);
    addRejectText(reject);
    return reject;
  }

  private void addRejectText(LinkedFlowNode list) {
    list.getElements().add(adapter.withText(((TwimeSession) context.session).getName() + ": session establishment rejected: #", rejectCode));
  }
  
  @Override
  Visitable buildMessage() throws FailureException {
    return buildReject();
  }
}
