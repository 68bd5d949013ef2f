package expr;

import java.math.BigDecimal;
import java.math.RoundingMode;
import types.DataType;
import types.DecimalType;

/** A money constant: a decimal number with the scale of its type.
 */
public class DecimalConstant extends LiteralValue {
    public static DecimalConstant fromDecimal(BigDecimal value, DataType type) {
        return new DecimalConstant(value.setScale(((DecimalType) type).scale(), RoundingMode.HALF_UP), type);
    }

    public static DecimalConstant fromDouble(double value, DataType type) {
        return fromDecimal(BigDecimal.valueOf(value), type);
    }

    public static DecimalConstant fromLong(long value, DataType type) {
        return fromDecimal(BigDecimal.valueOf(value), type);
    }

    /** Parses a decimal number; underscores are ignored. */
    public static DecimalConstant fromString(String text, DataType type) {
        return fromDecimal(new BigDecimal(text.replace("_", "")), type);
    }

    /** The value, scaled by the type. */
    private final BigDecimal value;

    private DecimalConstant(BigDecimal value, DataType type) {
        super(null, type);
        this.value = value;
    }

    public BigDecimal getDecimalValue() {
        return value;
    }

    public DecimalConstant negate() {
        return new DecimalConstant(value.negate(), getType());
    }

    public DecimalConstant abs() {
        return new DecimalConstant(value.abs(), getType());
    }

    @Override
    protected Value convert(DataType type, StringValue stringValue) throws IncompatibleTypesException {
        switch (type.getKind()) {
            case INT08:
            case INT16:
            case INT32:
            case INT64:
            case UINT08:
            case UINT16:
            case UINT32:
            case UINT64:
                return LongLiteral.ofType(value.longValue(), type);
            case FLOAT32:
            case FLOAT64:
                return NumericConstant.of(value.doubleValue(), type);
            case MONEY:
                return fromDecimal(value, type);
            case STRING:
                return StringValue.of(value.toPlainString());
            default:
                throw new IncompatibleTypesException(getType(), type);
        }
    }

    @Override
    public boolean isOne() {
        return value.compareTo(BigDecimal.ONE) == 0;
    }

    @Override
    public final boolean isZero() {
        return value.signum() == 0;
    }

    @Override
    public void accept(Visitor visitor, Object context) {
        visitor.enter(this, context);
    }

    @Override
    public Number computeNumber() {
        return value;
    }
}
