package session;

import app.workflow.EndNode;
import app.workflow.FailureException;
import app.workflow.LoopValue;
import app.workflow.Visitable;
import expr.ColumnAccess;
import fix.dictionary.model.UnknownMemberException;
import session2.TwimeSession;

/**
 * Handles the Terminate of the counterparty: the session is no longer established.
 */
class TerminateState extends NamedTemplateMessage {
  private final ColumnAccess terminationCode;

  TerminateState(SessionBuilder context) throws FailureException, UnknownMemberException {
    super("Terminate", context);
    LoopValue lv = lookupField("TerminationCode");
    terminationCode = adapter.ref(lv, true);
  }

  EndNode buildTerminate() throws FailureException {
    EndNode terminate = newMessage();
    terminate.setTemplate(template);
    terminate.getElements().add(adapter.withText(((TwimeSession) context.session).getName() + ": session terminated: #", terminationCode));
    terminate.getElements().add(adapter.assign(context.keepaliveVar, adapter.zero(context.keepaliveVar.getType())));
    return terminate;
  }

  @Override
  Visitable buildMessage() throws FailureException {
    return buildTerminate();
  }
}
