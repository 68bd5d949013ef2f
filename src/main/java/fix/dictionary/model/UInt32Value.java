/*
 * UINT32 value; the long constructor keeps the low 32 bits, so -1 is stored as 4294967295.
 */
package fix.dictionary.model;

class UInt32Value
    extends NumericValue
{
    static final ValueFactory factory = new UInt32ValueFactory();

    public UInt32Value(long x)
    {
        this((x & 0xffffffffL), PrimitiveType.UINT32);
    }

    UInt32Value(Number number, PrimitiveType type)
    {
        super(number, type);
    }
}
