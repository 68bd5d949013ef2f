/*
 * Wraps one Filterable node as a Statement and passes filtering and substitution through to it.
 * Each filter, prune, resolve and substitute variant returns a new wrapper around the transformed
 * inner node; only accept changes this instance.
 */
package expr;

import app.workflow.ValueVisitor;
import app.workflow.WorkflowRuntimeException;

public class WrapperExpr extends Statement {
    private Filterable inner;

    public WrapperExpr(Filterable inner) {
        assert inner != null;
        this.inner = inner;
    }

    public Statement substitute4(ValueVisitor bindings) {
        return new WrapperExpr(inner.substituteAsPlan(bindings));
    }

    public WrapperExpr copy(NodeFilter filter) {
            try {
            // The unreachable throw keeps the catch clause below legal if filterAsCall declares no
            // checked WorkflowRuntimeException.
            if (false) throw (WorkflowRuntimeException) null;
            return new WrapperExpr(inner.filterAsCall(filter));
        } catch (WorkflowRuntimeException e) {
            // Rethrowing as Error lets copy declare no checked exception.
            throw new Error(e);
        }
    }

    public Filterable getInner() {
        return inner;
    }

    public void accept(Visitor visitor, Object param) {
        if (visitor.enter(this, param)) {
            // The visitor may replace the inner node; the result becomes the new inner.
            inner = visitor.visit(inner, param);
            assert inner != null;
        }
        // leave runs even when enter returns false and the inner node is skipped.
        visitor.leave(this, param);
    }

    public Statement pruneStatement(NodeFilter filter) {
        return copy(filter);
    }

    public Conditional pruneExpression(NodeFilter filter) {
        return copy(filter);
    }

    public Conditional resolve(ValueVisitor bindings) {
        return substitute4(bindings);
    }

    public Node2 filter(NodeFilter filter) {
        return copy(filter);
    }

    public Node2 substitute(ValueVisitor bindings) {
        return substitute4(bindings);
    }
}
