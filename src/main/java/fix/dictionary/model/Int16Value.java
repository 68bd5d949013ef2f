/*
 * Numeric INT16 value built from an int and stored as the given Integer unchanged.
 */
package fix.dictionary.model;

class Int16Value
    extends NumericValue
{
    static final ValueFactory factory = new Int16ValueFactory();

    public Int16Value(int value)
    {
        this(value, PrimitiveType.INT16);
    }

    Int16Value(Number number, PrimitiveType type)
    {
        super(number, type);
    }
}
