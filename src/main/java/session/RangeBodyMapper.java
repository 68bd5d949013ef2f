/*
 * Redirects column accesses in a Node2 loop's body: a column owned by the loop's source becomes
 * the header symbol of that name, and every other column becomes the body item of that name.
 * RangeLoopRewriter applies it through a Transformer.
 */
package session;

import expr.ColumnAccess;
import expr.Expression;
import app.workflow.ArrayNode;
import app.workflow.BodyNode;
import app.workflow.DefaultValueVisitor;
import app.workflow.FlowElement;

class RangeBodyMapper extends DefaultValueVisitor {

    final FlowElement outerNode;
    final ArrayNode headerBlock;
    final BodyNode bodyBlock;
    final RangeLoopRewriter owner;

    RangeBodyMapper(RangeLoopRewriter owner,
            FlowElement outerNode, ArrayNode headerBlock, BodyNode bodyBlock) {
        this.owner = owner;
        this.outerNode = outerNode;
        this.headerBlock = headerBlock;
        this.bodyBlock = bodyBlock;
    }

    public ColumnAccess mapExpression(ColumnAccess expression) {
        if (expression.getOp().getOwner() == outerNode) {
            return owner.planContext.ref(headerBlock.find(expression.getOp().getName()), true);
        } else {
            // No owner check here: any column not owned by the source resolves by name in the
            // body.
            return owner.planContext.ref(bodyBlock.item(expression.getOp().getName()), false);
        }
    }

    @Override
    public Expression visitColumnAccess(ColumnAccess expression) {
        return mapExpression(expression);
    }

}
