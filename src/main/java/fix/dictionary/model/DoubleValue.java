/*
 * Numeric DOUBLE value holding a boxed double; factory creates instances for any type.
 */
package fix.dictionary.model;

class DoubleValue
    extends NumericValue
{
    static final ValueFactory factory = new DoubleValueFactory();

    public DoubleValue(double value)
    {
        this(value, PrimitiveType.DOUBLE);
    }

    DoubleValue(Number number, PrimitiveType type)
    {
        super(number, type);
    }
}
