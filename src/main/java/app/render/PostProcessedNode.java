package app.render;

import app.parse.SourceSpan;
import app.workflow.BodyNode;
import app.workflow.DuplicateChildException;
import errors.LoadException;
import expr.Expression;
import expr.Symbol;

/**
 * Copies every field of the parent into the body, then optionally sets a checked expression.
 */
class PostProcessedNode extends BaseNode {

    final SourceSpan afterHandler;

    PostProcessedNode(BodyNode node, String name1, SourceSpan position1, SourceSpan afterHandler1)
    {
        super(node, name1, position1);
        afterHandler = afterHandler1;
    }

    @Override
    void renderContent(ParseContext context) throws LoadException {
        super.renderContent(context);
        // the tuples that pass keep the fields of the stream read
        for (Object e : ((BodyNode) key).getParentNode().getSymbols()) {
            Symbol ref = (Symbol) e;
            try {
                ((BodyNode) key).createItem(ref.getName(), ref);
            }
            catch (DuplicateChildException defect) {
                // a field of the filter repeats the field of the stream, as in a map
                reportDuplicateChild(ref.getName(), context);
            }
        }
        // Without an after-handler, the body keeps its fields and has no expression.
        if (afterHandler != null) {
            final Expression expression = context.evaluate(afterHandler);
            SchemaParser.checkValue(expression, context);
            ((BodyNode) key).setExpression(expression);
        }
    }
}
