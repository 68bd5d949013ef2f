package session;

import app.workflow.ElementList;
import app.workflow.EndNode;
import app.workflow.ExecutionException;
import app.workflow.FailureException;
import app.workflow.FlowElement;
import app.workflow.Module;
import expr.StringValue;
import expr.Symbol;
import fix.dictionary.MessageDef;
import fix.dictionary.UnknownFieldException;

/**
 * Forwards the element of an output group as a FIX application message:
 * each column of the element goes out as the field of its name.
 */
class ProcessedElement {
  final Module group;
  final SessionContext context;

  ProcessedElement(Module group, SessionContext context) {
    this.group = group;
    this.context = context;
  }

  /** The node that sends the message, or null if the dictionary has no such message. */
  FlowElement build() throws FailureException, ExecutionException {
    FlowElement element = group.getElement();
    MessageDef message = context.dictionary.getMessageByName(group.getElementName());
    if (message == null)
      return null;
    EndNode node = context.host.createFlowNode(element.getName() + "$forward", null, null);
    node.addInput(element);
    ElementList body = new ElementList();
    node.setBody(body);
    try {
      MessageBuilder builder = context.addHeader(StringValue.of(message.getMsgType()));
      for (Symbol column : (Iterable<Symbol>) element.getColumns()) {
        if (!column.getName().equals("MsgType"))
          builder.addNamedField(column.getName(), context.expressions.ref(column, true));
      }
      body.add(context.beginOutput());
      builder.addBody(node, body);
      body.add(context.endOutput());
    } catch (UnknownFieldException e) {
      context.diagnostics.reportVersion(e.getMessage(), context.dictionary.getVersion(), element.getLocation());
      return null;
    }
    return node;
  }
}
