package fix.dictionary.model;

/**
 * Creates UInt64Value instances for a given number and primitive type.
 */
final class UInt64ValueFactory
    extends ValueFactory
{
    @Override
    FieldValue create(Number value, PrimitiveType type)
    {
        return new UInt64Value(value, type);
    }
}
