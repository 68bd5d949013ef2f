/*
 * A named node with a Conditional body and an Expression condition, built on LoopNode.
 * Substitution resolves the body and substitutes the condition into a new node. copy prunes the
 * body with the filter but rebuilds the condition through substitute6 with null bindings. Visiting
 * handles the body before the condition.
 */
package expr;

import app.workflow.ValueVisitor;
import app.workflow.WorkflowRuntimeException;

public class NamedAssign extends LoopNode {

    public NamedAssign(String name, Conditional body, Expression condition) {
        // The superclass takes the condition before the body, which is the reverse of this
        // constructor's order.
        super(name, condition, body);
    }

    public NamedAssign substitute8(ValueVisitor bindings) {
        return new NamedAssign(name, body.resolve(bindings),
                               condition.substitute6(bindings));
    }

    public NamedAssign copy(NodeFilter filter) {
            try {
            if (false) throw (WorkflowRuntimeException) null;
            return new NamedAssign(name, body.pruneExpression(filter),
                    condition.substitute6((ValueVisitor) null));
        } catch (WorkflowRuntimeException e) {
            // A WorkflowRuntimeException from rebuilding is rethrown wrapped in an Error.
            throw new Error(e);
        }
    }

    public void accept(Visitor visitor, Object param) {
        if (visitor.enter(this, param)) {
            // The body is visited first, and either part may be replaced by the visitor's result.
            body = visitor.visit(body, param);
            condition = visitor.visit(condition, param);
        }
        visitor.leave(this, param);
    }

    /**
     * Each pruning entry point routes to copy, and each substitution entry point routes to
     * substitute8.
     */
    public Conditional pruneExpression(NodeFilter filter) {
        return copy(filter);
    }

    public Conditional resolve(ValueVisitor bindings) {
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
