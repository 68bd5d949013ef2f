/*
 * UINT08 value; the short constructor keeps the low 8 bits, so (short) -1 is stored as 255.
 */
package fix.dictionary.model;

class UInt8Value
    extends NumericValue
{
    static final ValueFactory factory = new UInt8ValueFactory();

    UInt8Value(Number number, PrimitiveType type)
    {
        super(number, type);
    }

    public UInt8Value(short x)
    {
    	this((x & 0xff), PrimitiveType.UINT08);
    }
}
