/*
 * Renders a node whose expression comes from a handler span. The expression is kept only when a
 * NodeCollector built on the parent node collects nothing from it.
 */
package app.render;

import app.parse.SourceSpan;
import app.workflow.Node2;
import errors.LoadException;
import expr.Expression;

import java.util.List;

class ListedNode extends MapNode {

    final SourceSpan position3;

    public ListedNode(Node2 node12, String name, SourceSpan position,
            SourceSpan handler) 
    {
        super(node12, name, position);
        position3 = handler;
    }

    @Override
    void renderContent(ParseContext context) throws LoadException {
        super.renderContent(context);
        final Expression expression = context.evaluate(position3);
        List variables = new NodeCollector(((Node2) key).getParentNode()).collect(expression); 
        // A non-empty result rejects the expression. The collected items are reported at the
        // handler span, and the node is left without an expression.
        if (variables.isEmpty()) {
            ((Node2) key).setExpression(expression);
        }
        else {
            context.errors.reportMatches(variables, position3);
        }
    }
}
