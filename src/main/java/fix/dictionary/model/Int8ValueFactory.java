package fix.dictionary.model;

/**
 * Creates Int8Value instances for a given number and primitive type.
 */
final class Int8ValueFactory
    extends ValueFactory
{
    @Override
    FieldValue create(Number value, PrimitiveType type)
    {
        return new Int8Value(value, type);
    }
}
