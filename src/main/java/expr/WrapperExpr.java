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
        return new WrapperExpr(inner.substitute3(bindings));
    }

    public WrapperExpr copy(NodeFilter filter) {
            try {
            return new WrapperExpr(inner.substitute3((ValueVisitor) null));
        } catch (WorkflowRuntimeException e) {
            throw new Error(e);
        }
    }

    public Filterable getInner() {
        return inner;
    }

    public void accept(Visitor visitor, Object param) {
        if (visitor.visit(this, param)) {
            inner = visitor.visit(inner, param);
            assert inner != null;
        }
        visitor.leave(this, param);
    }

    public Statement pruneStatement(NodeFilter filter) {
        return copy(filter);
    }

    public Conditional filter1(NodeFilter filter) {
        return copy(filter);
    }

    public Conditional substitute1(ValueVisitor bindings) {
        return substitute4(bindings);
    }

    public Node2 filter(NodeFilter filter) {
        return copy(filter);
    }

    public Node2 substitute(ValueVisitor bindings) {
        return substitute4(bindings);
    }
}
