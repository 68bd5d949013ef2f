/*
 * Numeric INT64 value holding a boxed long; factory creates instances for any type.
 */
package fix.dictionary.model;

class Int64Value
	extends NumericValue
{
	static final ValueFactory factory = new Int64ValueFactory();

	public Int64Value(long value)
	{
		this(value, PrimitiveType.INT64);
	}

	Int64Value(Number number, PrimitiveType type)
	{
		super(number, type);
	}
}
