/*
 * Renders a flow item and registers it in a section. With a handler, the handler's expression is
 * evaluated, checked, attached to the item, and the item is added to the section. Without a
 * handler, the item becomes the section's default.
 */
package app.render;

import app.parse.SourceSpan;
import app.workflow.FlowItem;
import app.workflow.FlowItemNode;
import app.workflow.SectionNode;
import errors.LoadException;
import expr.Expression;

class ListBinding extends BaseNode {

    final SourceSpan handler;
    final SectionNode sink;

    ListBinding(FlowItemNode node, String name1, SourceSpan position1, SectionNode sink1,
            SourceSpan handler1) {
        super(node, name1, position1);
        sink = sink1;
        handler = handler1;
    }

    @Override
    void renderContent(ParseContext context) throws LoadException {
        super.renderContent(context);
        if (handler != null) {
            final Expression expression = context.evaluate(handler);
            SchemaParser.checkValue(expression, context);
            ((FlowItemNode) key).setExpression(expression);
            sink.addItem((FlowItem) key);
        }
        else {
            // A null handler makes the item the section's default instead of adding it to the
            // section's items.
            sink.setDefault((FlowItem) key);
        }
        // The first item to reach this point while the section has no owner makes its own parent
        // node the owner. Later items leave the owner unchanged.
        if (sink.getOwner() == null) {
            sink.setOwner(((FlowItemNode) key).getParentNode());
        }
    }
}
