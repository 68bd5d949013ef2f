/*
 * A statement that holds one expression. The three visitor-taking overrides copy it with the inner
 * expression substituted through that visitor, the three filter-taking ones copy it with a null
 * visitor, and accept replaces the inner expression in place.
 */
package expr;

import app.workflow.ValueVisitor;
import app.workflow.WorkflowRuntimeException;

/** Wraps a single expression as a statement.
 */
public class WrapperExpr2 extends Statement {
    private Expression inner;

    public WrapperExpr2(Expression inner) {
        this.inner = inner;
    }

    public WrapperExpr2 copy(ValueVisitor subst) {
        return new WrapperExpr2(inner.substitute6(subst));
    }

    public WrapperExpr2 copy(NodeFilter filter) {
        try {
            if (false) {
                throw (WorkflowRuntimeException) null;
            }
            // The filter plays no part here: the inner expression is substituted with a null
            // visitor, and any WorkflowRuntimeException is rethrown inside an Error.
            return new WrapperExpr2(inner.substitute6((ValueVisitor) null));
        } catch (WorkflowRuntimeException e) {
            throw new Error(e);
        }
    }

    public Expression getInner() {
        return inner;
    }

    @Override
    public void accept(Visitor visitor, Object context) {
        if (visitor.enter(this, context)) {
            // The visitor's result replaces the inner expression; leave runs even when enter
            // returns false.
            inner = visitor.visit(inner, context);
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
