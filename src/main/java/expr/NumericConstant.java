package expr;

import types.DataType;

/** A numerical constant. Values with a magnitude of greater than 2^53 cannot be
 * stored exactly.
 */
public class NumericConstant extends LiteralValue {
    /** Indicates a sentinel value that has no mathematical meaning. */
    public static NumericConstant NAN = of(Double.NaN);
    /** Indicates a sentinel value representing <i>positive</i> infinity. */
    public static NumericConstant POSITIVE_INFINITY = of(Double.POSITIVE_INFINITY);
    /** Indicates a sentinel value representing <i>negative</i> infinity. */
    public static NumericConstant NEGATIVE_INFINITY = of(Double.NEGATIVE_INFINITY);

    /** Creates an unnamed numerical literal value.
     * @param number the value to convert into a numeric literal.
     * @return the NumericConstant.
     */
    public static NumericConstant of(double number) {
        // The type is FLOAT64_TYPE and there is no label.
        return new NumericConstant(null, number);
    }

    /** Creates an unnamed numerical literal value.
     * @param number the value to convert into a numeric literal.
     * @param type the data type of the value.
     * @return the numeric value.
     */
    public static NumericConstant of(double number, DataType type) {
        // Only float types are accepted, and this is checked only when assertions are enabled.
        assert type.isFloat();
        return new NumericConstant(null, number, type);
    }

    /** Parses a lexical token and formats it into a numerical literal; underscores are ignored.
     * @param text a lexical token from the parser.
     * @return the NumericConstant.
     */
    public static NumericConstant parse(String text) {
        // The original text is kept as the label. For example, "1_000.5" parses to 1000.5. Text
        // that is not a valid number throws NumberFormatException.
        return new NumericConstant(text, Double.valueOf(text.replace("_", "")));
    }

    /** The numeric value. */
    private final Double value;

    private NumericConstant(String label, Double value) {
        this(label, value, DataType.FLOAT64_TYPE);
    }

    private NumericConstant(String label, Double value, DataType type) {
        super(label, type);
        this.value = value;
    }

    @Override
    public long isRecursive() {
        // Truncates toward zero: 2.9 gives 2 and -2.9 gives -2. NaN gives 0.
        return value.longValue();
    }

    @Override
    protected Value convert(DataType type, StringValue stringValue) throws IncompatibleTypesException {
        switch (type.getKind()) {
            case INT08:
            case INT16:
            case INT32:
            case UINT08:
            case UINT16:
            case UINT32:
            case UINT64:
            case INT64:
                // Every integer target takes the truncated long value; for example, 3.7 becomes 3.
                return LongLiteral.ofType(value.longValue(), type);
            case FLOAT32:
            case FLOAT64:
                return of(value.doubleValue(), type);
            case MONEY:
                return DecimalConstant.fromDouble(value.doubleValue(), type);
            case STRING:
                return StringValue.ofDouble(value.doubleValue());
            default:
                // Types without a case above cannot be converted.
                throw new IncompatibleTypesException(getType(), type);
        }
    }

    public Double getValue2() {
        return value;
    }

    @Override
    public boolean isOne() {
        // NaN is never one.
        return value.doubleValue() == 1;
    }

    @Override
    public final boolean isZero() {
        // -0.0 counts as zero; NaN does not.
        return value.doubleValue() == 0;
    }

    @Override
    public void accept(Visitor visitor, Object context) {
        visitor.enter(this, context);
    }

    @Override
    public Number computeNumber() {
        return getValue2();
    }

    @Override
    public Object getValue() {
        return getValue2();
    }
}
