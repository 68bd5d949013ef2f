package fix.dictionary.model;

/**
 * Creates Int64Value instances for a given number and primitive type.
 */
final class Int64ValueFactory
	extends ValueFactory
{
	@Override
	FieldValue create(Number value, PrimitiveType type)
	{
		return new Int64Value(value, type);
	}
}
