/*
 * Base for messages tied to an input template. The constructor finds the message spec by name,
 * creates an input channel as the template, gives it a fixed name, and records it in
 * pendingInputs. lookupField declares one typed template value per spec field, and newMessage
 * makes a handler named after the spec.
 */
package session;

import app.workflow.EndNode;
import app.workflow.FailureException;
import app.workflow.LoopValue;
import app.workflow.ValueSource;
import types.DataType;
import fix.dictionary.model.FieldContainer;
import fix.dictionary.model.MessageSpec;
import fix.dictionary.model.UnknownMemberException;

abstract class TemplateMessage extends SessionMessage {
  final MessageSpec messageTable;
  final ValueSource template;
  
  TemplateMessage(String tab, SessionBuilder builder) throws FailureException {
    super(builder);
    messageTable = builder.layout.findMessage(tab);
    template = builder.createInputChannel(tab);
    template.setNameSource(new NamedSource(this, tab));
    builder.pendingInputs.add(template);
  }
  
  protected LoopValue lookupField(final String name) throws UnknownMemberException {
    FieldContainer f = messageTable.findField(name);
    assert f != null;
    DataType elementType = context.resolveType(f);
    // The value's type comes from the builder's resolution of the spec field.
    return template.declareValue(name, elementType);
  }
  
  protected EndNode newMessage() throws FailureException {
    return context.createHandler(messageTable.getName());
  }

}
