/*
 * Provides the single NULL value, with NULL_TYPE, through a private constructor. Its getValue
 * returns null, any conversion throws IncompatibleTypesException, and accept calls no visitor
 * hooks.
 */
package expr;

import types.DataType;

public class NullValue extends Value {
    public static final NullValue NULL = new NullValue();

    private NullValue() {
        super(DataType.NULL_TYPE);
    }

    @Override
    protected Value convert(DataType type, StringValue stringValue) throws IncompatibleTypesException {
        throw new IncompatibleTypesException(this.getType(), type);
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public void accept(Visitor visitor, Object arg) {
    }

}
