/*
 * Redirects column accesses in a KeyNode loop's body to the lowered nodes: a column owned by the
 * loop's child becomes the header symbol of that name, and a column owned by the loop node becomes
 * the body item of that name. LoopRewriter applies it through a Transformer before adding its own
 * counter statements.
 */
package session;

import expr.ColumnAccess;
import expr.Expression;
import app.workflow.ArrayNode;
import app.workflow.BodyNode;
import app.workflow.DefaultValueVisitor;
import app.workflow.FlowElement;
import app.workflow.KeyNode;

class LoopBodyMapper extends DefaultValueVisitor {

    final FlowElement outerNode;
    final ArrayNode headerBlock;
    final KeyNode loopNode;
    final BodyNode bodyBlock;
    final LoopRewriter owner;

    LoopBodyMapper(LoopRewriter owner,
            FlowElement outerNode, ArrayNode headerBlock,
            KeyNode loopNode, BodyNode bodyBlock) {
        this.owner = owner;
        this.outerNode = outerNode;
        this.headerBlock = headerBlock;
        this.loopNode = loopNode;
        this.bodyBlock = bodyBlock;
    }

    public ColumnAccess mapExpression(ColumnAccess expression) {
        if (expression.getOp().getOwner() == outerNode) {
            return owner.planContext.ref(headerBlock.find(expression.getOp().getName()), true);
        } else if (expression.getOp().getOwner() == loopNode) {
            return owner.planContext.ref(bodyBlock.item(expression.getOp().getName()), false);
        } else {
            // Other owners are not expected; with assertions off the access is returned unchanged.
            assert false;
            return expression;
        }
    }

    @Override
    public Expression visitColumnAccess(ColumnAccess expression) {
        return mapExpression(expression);
    }

}
