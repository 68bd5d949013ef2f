package expr;

import types.DataType;

public class NullValue extends Value {
    public static final NullValue NULL = new NullValue();

    private NullValue() {
        super(DataType.UINT16_TYPE);
    }

    @Override
    protected Value convert(DataType type, StringValue stringValue) throws ConversionException {
        throw new ConversionException(this.getType(), type);
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public void accept(NodeVisitor visitor, Object arg) {
    }

}
