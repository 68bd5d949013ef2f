package expr;

import app.workflow.ValueVisitor;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import types.DataType;

/** A name that stands for a constant value.
 */
public class ConstantBase extends BaseExpr2 {
    private final String name;
    private final Value value;

    public ConstantBase(String name, Value value) {
        this(name, value.getType(), value);
    }

    protected ConstantBase(String name, DataType type, Value value) {
        super(type);
        this.name = name;
        this.value = value;
    }

    /** The value the name stands for. */
    public Value getValue() {
        return value;
    }

    @Override
    public Value evaluate(Evaluator evaluator) throws EvaluationException {
        return getValue();
    }

    @Override
    public List getChildren() {
        return Collections.emptyList();
    }

    @Override
    public Category getName() {
        return Category.CONSTANT;
    }

    @Override
    public boolean isConstant() {
        return true;
    }

    @Override
    public Expression substitute6(ValueVisitor resolver) {
        return this;
    }

    @Override
    public Node2 substitute(ValueVisitor resolver) {
        return substitute6(resolver);
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || obj instanceof ConstantBase && obj.getClass() == getClass()
                && name.equals(((ConstantBase) obj).name) && Objects.equals(value, ((ConstantBase) obj).value);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public void accept(Visitor visitor, Object arg) {
        visitor.enter(this, arg);
    }
}
