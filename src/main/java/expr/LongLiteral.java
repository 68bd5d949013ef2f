package expr;

import types.DataType;

/** An integer constant; the 64 bit twin of {@link NumericConstant}. Its type may be any integer
 * type, the timestamp or the character type.
 */
public class LongLiteral extends LiteralValue {
    /** Creates an unnamed integer literal of type int64.
     * @param number the value.
     * @return the literal.
     */
    public static LongLiteral of(long number) {
        return new LongLiteral(null, number, DataType.INT64_TYPE);
    }

    /** Creates an unnamed integer literal of the given type.
     * @param number the value.
     * @param type the data type of the value.
     * @return the literal.
     */
    public static LongLiteral ofType(long number, DataType type) {
        return new LongLiteral(null, number, type);
    }

    /** Parses a lexical token into an integer literal; underscores are ignored. A hexadecimal
     * token (0x...) gives the 64 bits it writes, so that it may fill an unsigned 64 bit value.
     * @param text a lexical token from the parser.
     * @return the literal.
     */
    public static LongLiteral parse(String text) {
        final String digits = text.replace("_", "");
        final long value = digits.startsWith("0x") ? Long.parseUnsignedLong(digits.substring(2), 16)
                                                   : Long.parseLong(digits);
        return new LongLiteral(text, value, DataType.INT64_TYPE);
    }

    /** The value. */
    private final Long value;

    private LongLiteral(String label, long value, DataType type) {
        super(label, type);
        this.value = value;
    }

    public int toInt() {
        return value.intValue();
    }

    public long toLong() {
        return value.longValue();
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
            case TIMESTAMP:
            case CHARACTER:
                return ofType(value.longValue(), type);
            case FLOAT32:
            case FLOAT64:
                return NumericConstant.of(value.doubleValue(), type);
            case MONEY:
                return DecimalConstant.fromLong(value.longValue(), type);
            case STRING:
                if (getType().isTimestamp()) {
                    try {
                        return ExprEvaluator.convert(ConversionType.TIMESTAMP_TO_STR, type, this, stringValue);
                    } catch (EvaluationException e) {
                        throw new IncompatibleTypesException(e.getMessage());
                    }
                }
                return StringValue.ofLong(value.longValue());
            default:
                throw new IncompatibleTypesException(getType(), type);
        }
    }

    @Override
    public boolean isOne() {
        return value.longValue() == 1;
    }

    @Override
    public final boolean isZero() {
        return value.longValue() == 0;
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
