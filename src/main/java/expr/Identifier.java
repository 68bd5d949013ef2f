/*
 * A leaf node holding a name. Every copy, prune, filter, resolve and substitute method returns a
 * fresh Identifier with the same name, without using the bindings or filter it is given. Visiting
 * calls enter then leave, and there are no children to visit.
 */
package expr;

import app.workflow.ValueVisitor;

public class Identifier extends NamedNode {
    public Identifier copy(final ValueVisitor bindings) {
        return new Identifier(name);
    }

    public Identifier copy(final NodeFilter filter) {
        return new Identifier(name);
    }

    public Identifier(String name) {
        super(name);
    }

    public boolean equals(Object obj) {
        final Identifier i;

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof Identifier)) {
            return false;
        }

        i = (Identifier) obj;

        // Names match when they are equal strings or both null.
        return (name != null && name.equals(i.name))
            || (name == i.name);
    }

    /**
     * No children, so leave follows enter directly, whatever enter returns.
     */
    public void accept(Visitor visitor, Object param) {
        visitor.enter(this, param);
        visitor.leave(this, param);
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
}
