/*
 * A statement node with no state. Every copy, prune, resolve, filter or substitution returns a new
 * NullExpr2, and accept calls enter and leave with nothing to visit between them.
 */
package expr;

import app.workflow.ValueVisitor;

public class NullExpr2 extends AbstractSimpleNode {
    public NullExpr2 copy(ValueVisitor subst) {
        // The visitor is ignored because there is nothing to substitute.
        return new NullExpr2();
    }

    public NullExpr2 copy(NodeFilter filter) {
        return new NullExpr2();
    }

    @Override
    public boolean equals(Object o) {
        // Any NullExpr2 equals any other, since instances carry no data.
        if (o != this && !(o instanceof NullExpr2))
            return false;
        else
            return true;
    }

    @Override
    public void accept(Visitor visitor, Object context) {
        if (visitor.enter(this, context)) {
        }
        visitor.leave(this, context);
    }

    @Override
    public Statement pruneStatement(NodeFilter filter) {
        return copy(filter);
    }

    @Override
    public Statement substitute4(ValueVisitor subst) {
        return copy(subst);
    }

    @Override
    public Conditional pruneExpression(NodeFilter filter) {
        return copy(filter);
    }

    @Override
    public Conditional resolve(ValueVisitor subst) {
        return copy(subst);
    }

    @Override
    public Node2 filter(NodeFilter filter) {
        return copy(filter);
    }

    @Override
    public Node2 substitute(ValueVisitor subst) {
        return copy(subst);
    }
}
