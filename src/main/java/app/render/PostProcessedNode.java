package app.render;

import app.parse.SourceSpan;
import app.workflow.BodyNode;
import errors.LoadException;
import expr.Expression;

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
        if (afterHandler != null) {
            final Expression expression = context.evaluate(afterHandler);
            SchemaParser.checkValue(expression, context);
            ((BodyNode) key).setExpression(expression);
        }
    }
}
