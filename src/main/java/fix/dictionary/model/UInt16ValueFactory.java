package fix.dictionary.model;

/**
 * Creates UInt16Value instances for a given number and primitive type.
 */
final class UInt16ValueFactory
    extends ValueFactory
{
    @Override
    FieldValue create(Number value, PrimitiveType type)
    {
        return new UInt16Value(value, type);
    }
}
