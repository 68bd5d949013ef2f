package expr;

import app.workflow.Handler;
import app.workflow.ValueVisitor;

/** A reference to a handler of a context: a named constant.
 */
public class ConstantReference extends ConstantBase {
    private final Handler constant;

    public ConstantReference(Handler constant) {
        super(constant.name(), constant.getType(), null);
        this.constant = constant;
    }

    /** The handler referred to. */
    public Handler getConstant() {
        return constant;
    }

    @Override
    public Value getValue() {
        return constant.getHandlerBody();
    }

    @Override
    public Expression substitute6(ValueVisitor resolver) {
        return resolver != null ? resolver.visitConstant(this) : this;
    }

    @Override
    public Node2 substitute(ValueVisitor resolver) {
        return substitute6(resolver);
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || obj instanceof ConstantReference && constant.equals(((ConstantReference) obj).constant);
    }

    @Override
    public int hashCode() {
        return constant.hashCode();
    }

    @Override
    public void accept(Visitor visitor, Object arg) {
        visitor.enter(this, arg);
    }
}
