package session;

import app.workflow.ElementList;
import app.workflow.EndNode;
import app.workflow.FailureException;
import app.workflow.Visitable;
import expr.LongLiteral;
import fix.dictionary.model.UnknownMemberException;

/**
 * Sends Terminate when the adapter of the session is stopped.
 */
class StopAdapterState extends SessionMessage {

  StopAdapterState(SessionBuilder context) {
    super(context);
  }

  EndNode buildStop() throws FailureException, UnknownMemberException {
    EndNode stop = context.createHandler("stopAdapter");
    stop.setElements(new ElementList());
    BodyEncoder format = context.createInputPortByName("Terminate");
    format.addField("TerminationCode", LongLiteral.of(0L));
    context.bindPort(format, stop, stop.getElements());
    context.addCall(stop);
    return stop;
  }

  @Override
  Visitable buildMessage() throws FailureException, UnknownMemberException {
    // only a session whose adapter a STOP_ADAPTER call stops sends Terminate
    return context.started ? buildStop() : null;
  }
}
