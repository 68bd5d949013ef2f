/*
 * UINT16 value; the int constructor keeps only the low 16 bits, so -1 is stored as 65535.
 */
package fix.dictionary.model;

class UInt16Value
    extends NumericValue
{
    static final ValueFactory factory = new UInt16ValueFactory();

    public UInt16Value(int x)
    {
        this((x & 0xffff), PrimitiveType.UINT16);
    }

    UInt16Value(Number number, PrimitiveType type)
    {
        super(number, type);
    }
}
