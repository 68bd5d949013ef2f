/*
 * UINT64 value held as a BigInteger, which covers the whole unsigned range; factory creates
 * instances for any type.
 */
package fix.dictionary.model;

import java.math.BigInteger;

class UInt64Value
    extends NumericValue
{
    static final ValueFactory factory = new UInt64ValueFactory();

    public UInt64Value(BigInteger value)
    {
        this(value, PrimitiveType.UINT64);
    }

    UInt64Value(Number number, PrimitiveType type)
    {
        super(number, type);
    }
}
