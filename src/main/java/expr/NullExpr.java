/*
 * An empty statement. Every copy, prune and substitute method returns a new NullExpr and ignores
 * its argument, while clone returns this same instance. Visiting calls enter only.
 */
package expr;

import app.workflow.ValueVisitor;

public class NullExpr extends Statement {
    public NullExpr self() {
        return this;
    }

    public NullExpr copy(ValueVisitor bindings) {
            return new NullExpr();
    }

    public NullExpr copy(NodeFilter filter) {
            return new NullExpr();
    }

    public void accept(Visitor visitor, Object param) {
        visitor.enter(this, param);
    }

    public Statement pruneStatement(NodeFilter filter) {
        return copy(filter);
    }

    public Statement substitute4(ValueVisitor bindings) {
        return copy(bindings);
    }

    public Conditional pruneExpression(NodeFilter filter) {
        return copy(filter);
    }

    public Conditional resolve(ValueVisitor bindings) {
        return copy(bindings);
    }

    public Node2 filter(NodeFilter filter) {
        return copy(filter);
    }

    public Node2 substitute(ValueVisitor bindings) {
        return copy(bindings);
    }

    public Object clone() {
        // No copy is made; the same object is returned through self.
        return self();
    }
}
