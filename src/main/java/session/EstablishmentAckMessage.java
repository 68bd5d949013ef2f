/*
 * Handles the EstablishmentAck reply. The constructor declares NextSeqNo and KeepaliveInterval as
 * values of the incoming template. buildAck makes a handler node that copies NextSeqNo into the
 * session's sequence-number variable and stores KeepaliveInterval times nanoseconds per
 * millisecond in the keepalive variable, so 1000 becomes 1,000,000,000.
 */
package session;

import app.workflow.EndNode;
import app.workflow.FailureException;
import app.workflow.LinkedFlowNode;
import app.workflow.LoopValue;
import app.workflow.Visitable;
import compiler.TimeUnits;
import expr.ColumnAccess;
import fix.dictionary.model.UnknownMemberException;

class EstablishmentAckMessage extends TemplateMessage {
  private final ColumnAccess nextSeqNo;
  private final ColumnAccess keepaliveInterval;
  
  public EstablishmentAckMessage(SessionBuilder context) throws FailureException, UnknownMemberException {
    super("EstablishmentAck", context);
    LoopValue lv = lookupField("NextSeqNo");
    nextSeqNo = adapter.ref(lv, true);
    lv = lookupField("KeepaliveInterval");
    keepaliveInterval = adapter.ref(lv, true);
  }

  EndNode buildAck() throws FailureException {
    EndNode ack = newMessage();
    ack.setTemplate(template);
    addNextSeqNo(ack);
    addKeepaliveInterval(ack);
    // When a connect callback exists, this node becomes its end node; the assertion expects that
    // to happen only once.
    if (context.connectCallback != null) {
      assert context.connectCallback.getEndNode() == null;
      context.connectCallback.setEndNode(ack);
    }
    return ack;
  }

  private void addKeepaliveInterval(LinkedFlowNode list) {
    list.getElements().add(adapter.assign(context.keepaliveVar, adapter.multiply(keepaliveInterval, TimeUnits.NANOS_PER_MILLI)));
  }

  private void addNextSeqNo(LinkedFlowNode list) {
    list.getElements().add(adapter.assign(context.seqNoVar, nextSeqNo));
  }
  
  @Override
  Visitable buildMessage() throws FailureException {
    return buildAck();
  }
}
