/*
 * Numeric INT32 value built from an int and boxed as an Integer; factory creates instances for any
 * type.
 */
package fix.dictionary.model;

class Int32Value
    extends NumericValue
{
    static final ValueFactory factory = new Int32ValueFactory();

    public Int32Value(int value)
    {
        this(value, PrimitiveType.INT32);
    }

    Int32Value(Number number, PrimitiveType type)
    {
        super(number, type);
    }
}
