/*
 * Builds the outgoing Sequence message. The constructor decodes NextSeqNo from the spec once.
 * buildSequence makes a handler node bound to the template with a fresh element list, encodes that
 * value as the body, binds it into the list and registers the node as a call.
 */
package session;

import app.workflow.ElementList;
import app.workflow.EndNode;
import app.workflow.FailureException;
import app.workflow.Visitable;
import expr.Expression;
import fix.dictionary.model.UnknownMemberException;

class SequenceMessage extends NamedTemplateMessage {
  private final Expression nextSeqNo;

  SequenceMessage(SessionBuilder ctx) throws FailureException, UnknownMemberException {
    super("Sequence", ctx);
    nextSeqNo = context.decodeValue(messageTable.findField("NextSeqNo"));
  }

  EndNode buildSequence() throws FailureException, UnknownMemberException {
    EndNode endNode = newMessage();
    // The fresh list must be set before bindPort, which writes into it.
    endNode.setElements(new ElementList());
    endNode.setTemplate(template);
    final BodyEncoder format = context.createInputPortByName("Sequence");
    format.addField("NextSeqNo", nextSeqNo);
    context.bindPort(format, endNode, endNode.getElements());
    context.addCall(endNode);
    return endNode;
  }

  @Override
  Visitable buildMessage() throws FailureException, UnknownMemberException {
    return buildSequence();
  }
}
