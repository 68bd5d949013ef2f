/*
 * Field value backed by a Number, which serves both as the numeric view and as the raw value used
 * for equality.
 */
package fix.dictionary.model;

abstract class NumericValue
	extends FieldValue
{
	private final Number number;

	protected NumericValue(Number number, PrimitiveType type)
	{
		super(type);
		this.number = number;
	}

	@Override
	public Number getNumber()
	{
		return number;
	}

	@Override
	public final Object getRawValue()
	{
		return getNumber();
	}
}
