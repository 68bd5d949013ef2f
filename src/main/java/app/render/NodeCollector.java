/*
 * Walks an expression tree and collects each column access whose operation belongs to a different
 * owner than the one given at construction.
 */
package app.render;

import app.workflow.FlowElement;
import expr.ColumnAccess;
import expr.DefaultVisitor;
import expr.Expression;

import java.util.ArrayList;
import java.util.List;

class NodeCollector extends DefaultVisitor {
    public NodeCollector(FlowElement owner) {
        this.owner = owner;
    }

    public List collect(Expression expr) {
        try {
            visit(expr, null);
        } catch (Throwable t) {
            // Failures are ignored; the matches found so far are returned
        }
        return matches;
    }

    @Override
    public boolean enter(ColumnAccess expr, Object arg) {
        return matchNode(expr, (Void) arg);
    }

    public boolean matchNode(ColumnAccess expr, Void arg) {
        if (expr.getOp().getOwner() != owner) {
            matches.add(expr);
        }
        return false;
    }

    private final FlowElement owner;
    /**
     * Never cleared, so calling collect again on the same collector returns the matches from every
     * earlier call as well.
     */
    private final List matches = new ArrayList();
}
