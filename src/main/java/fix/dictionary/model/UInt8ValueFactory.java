package fix.dictionary.model;

/**
 * Creates UInt8Value instances for a given number and primitive type.
 */
final class UInt8ValueFactory
    extends ValueFactory
{
    @Override
    FieldValue create(Number value, PrimitiveType type)
    {
        return new UInt8Value(value, type);
    }
}
