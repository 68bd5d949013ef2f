package expr;

import app.workflow.Binding;
import app.workflow.ValueVisitor;

/** A reference to a binding of a context, by its name.
 */
public class NamedReference extends VariableExpr {
    private final Binding node;

    public NamedReference(Binding node) {
        super(node.getType());
        this.node = node;
    }

    /** The binding referred to. */
    public Binding getNode() {
        return node;
    }

    @Override
    public String getVariableName() {
        return node.name();
    }

    @Override
    public Expression substitute6(ValueVisitor resolver) {
        return resolver != null ? resolver.visitNamed(this) : this;
    }

    @Override
    public Node2 substitute(ValueVisitor resolver) {
        return substitute6(resolver);
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || obj instanceof NamedReference && node.equals(((NamedReference) obj).node);
    }

    @Override
    public int hashCode() {
        return node.hashCode();
    }

    @Override
    public void accept(Visitor visitor, Object arg) {
        visitor.enter(this, arg);
    }
}
