/*
 * Numeric INT08 value built from an int and stored as the given Integer unchanged.
 */
package fix.dictionary.model;

class Int8Value
    extends NumericValue
{
    static final ValueFactory factory = new Int8ValueFactory();

    public Int8Value(int value)
    {
        this(value, PrimitiveType.INT08);
    }

    Int8Value(Number number, PrimitiveType type)
    {
        super(number, type);
    }
}
