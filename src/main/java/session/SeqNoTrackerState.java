package session;

import app.workflow.ElementList;
import app.workflow.EndNode;
import app.workflow.FailureException;
import app.workflow.ValueSource;
import app.workflow.Visitable;

/**
 * Counts the application messages of a negotiated session: each one
 * advances the next sequence number.
 */
class SeqNoTrackerState extends SessionMessage {
  final ValueSource source;

  SeqNoTrackerState(ValueSource source, SessionBuilder context) {
    super(context);
    this.source = source;
  }

  EndNode buildSeqNoTracker() throws FailureException {
    EndNode tracker = context.createHandler(source.getName() + "$seqNo");
    tracker.addInput(source);
    tracker.setElements(new ElementList());
    tracker.getElements().add(adapter.assign(context.seqNoVar, adapter.add(context.seqNoVar, adapter.one(context.seqNoVar.getType()))));
    return tracker;
  }

  @Override
  Visitable buildMessage() throws FailureException {
    return buildSeqNoTracker();
  }
}
