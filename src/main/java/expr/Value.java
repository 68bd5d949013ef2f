package expr;

import app.workflow.ValueVisitor;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import types.DataType;

/**
 * A constant value: the result of evaluating an expression, and the base of the literals.
 */
public abstract class Value extends BaseExpr implements Filterable {
    protected Value(DataType type) {
        super(type);
    }

    /**
     * Converts this value to a value of another type.
     *
     * @param context the string the conversion may take a default length from; may be null
     * @throws IncompatibleTypesException if the value has no representation in that type
     */
    protected abstract Value convert(DataType type, StringValue context) throws IncompatibleTypesException;

    /** The value as a Java object. */
    public abstract Object getValue();

    /**
     * Returns this value in the given type: itself when it has that type already.
     */
    public Value convertTo(DataType type, StringValue context) throws IncompatibleTypesException {
        if (type.equals(getType())) {
            return this;
        }
        return convert(type, context);
    }

    /** The value as a number. */
    public Number isBoolean() {
        return (Number) getValue();
    }

    /** The value as a long. */
    public long isRecursive() {
        return isBoolean().longValue();
    }

    /** The value as a boolean. */
    public Boolean asBoolean() {
        return (Boolean) getValue();
    }

    /** The value as a string. */
    public String asString() {
        return String.valueOf(getValue());
    }

    /** The value as it is written in source text. */
    public String getSourceText() {
        return asString();
    }

    /** Values are copied as they are. */
    public Value substituteValue(ValueVisitor resolver) {
        return this;
    }

    @Override
    public Expression substitute6(ValueVisitor resolver) {
        return substituteValue(resolver);
    }

    @Override
    public Node2 substitute(ValueVisitor resolver) {
        return substituteValue(resolver);
    }

    @Override
    public Filterable substituteAsPlan(ValueVisitor resolver) {
        return substituteValue(resolver);
    }

    @Override
    public Filterable filterAsCall(NodeFilter filter) {
        return this;
    }

    @Override
    public Value evaluate(Evaluator evaluator) {
        return this;
    }

    @Override
    public List getChildren() {
        return Collections.emptyList();
    }

    @Override
    public ExprCategory getCategory() {
        return ExprCategory.REF;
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
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        Value other = (Value) obj;
        return getType().equals(other.getType()) && Objects.equals(getValue(), other.getValue());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getValue());
    }
}
