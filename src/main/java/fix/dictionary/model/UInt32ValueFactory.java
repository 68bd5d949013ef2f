package fix.dictionary.model;

/**
 * Creates UInt32Value instances for a given number and primitive type.
 */
final class UInt32ValueFactory
    extends ValueFactory
{
    @Override
    FieldValue create(Number value, PrimitiveType type)
    {
        return new UInt32Value(value, type);
    }
}
