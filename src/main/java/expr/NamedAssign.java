package expr;

import app.workflow.ValueVisitor;
import app.workflow.WorkflowRuntimeException;

public class NamedAssign extends LoopNode {

    public NamedAssign(String name, Conditional body, Expression condition) {
        super(name, condition, body);
    }

    public NamedAssign substitute8(ValueVisitor bindings) {
        return new NamedAssign(name, body.substitute1(bindings),
                               condition.substitute3(bindings));
    }

    public NamedAssign copy(NodeFilter filter) {
            try {
            return new NamedAssign(name, body.filter1(filter),
                    condition.substitute3((ValueVisitor) null));
        } catch (WorkflowRuntimeException e) {
            throw new Error(e);
        }
    }

    public void accept(Visitor visitor, Object param) {
        if (visitor.visit(this, param)) {
            body = visitor.visit(body, param);
            condition = visitor.visit(condition, param);
        }
        visitor.leave(this, param);
    }

    public Conditional filter1(NodeFilter filter) {
        return copy(filter);
    }

    public Conditional substitute1(ValueVisitor bindings) {
        return substitute8(bindings);
    }

    public Node2 filter(NodeFilter filter) {
        return copy(filter);
    }

    public Node2 substitute(ValueVisitor bindings) {
        return substitute8(bindings);
    }

    public Statement pruneStatement(NodeFilter filter) {
        return copy(filter);
    }

    public Statement substitute4(ValueVisitor bindings) {
        return substitute8(bindings);
    }
}
