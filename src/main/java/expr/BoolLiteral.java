/*
 * A boolean constant with exactly two instances, TRUE and FALSE; the constructors are private, so
 * valueOf and negate always hand back one of these shared objects. Converting it to any other type
 * throws.
 */
package expr;

import types.BooleanType;
import types.DataType;

public class BoolLiteral extends Value {
    public static final BoolLiteral TRUE = new BoolLiteral(Boolean.TRUE);

    public static final BoolLiteral FALSE = new BoolLiteral(Boolean.FALSE);

    public static BoolLiteral valueOf(boolean value) {
        return value ? TRUE : FALSE;
    }

    private Boolean value;

    private BoolLiteral(Boolean value) {
       this(value, DataType.BOOLEAN_TYPE);
    }

    private BoolLiteral(Boolean value, BooleanType type) {
       super(type);
       this.value = value;
    }

    /**
     * Every conversion fails with the source and target types.
     */
    protected Value convert(DataType type, StringValue locale) throws IncompatibleTypesException {
        throw new IncompatibleTypesException(getType(), type);
    }

    public Boolean asBoolean() {
        return value;
    }

    public Boolean getValue() {
        return value;
    }

    /**
     * Flips the held value, e.g. TRUE gives FALSE.
     */
    public Expression negate() {
        return value.booleanValue() ? FALSE : TRUE;
    }

    public boolean isFalse() {
        return !isTrue();
    }

    /**
     * Both values can be negated, so this is true for each instance.
     */
    public boolean isNegation() {
        return true;
    }

    public boolean isTrue() {
        return value.booleanValue();
    }

    /**
     * A leaf: only enter is called, and leave is not called here.
     */
    public void accept(Visitor cb, Object param) {
        cb.enter(this, param);
    }

    public Object getBoxedValue() {
        return getValue();
    }
}
