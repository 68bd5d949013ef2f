package fix.dictionary.model;

/**
 * Creates Int32Value instances for a given number and primitive type.
 */
final class Int32ValueFactory
    extends ValueFactory
{
    @Override
    FieldValue create(Number value, PrimitiveType type)
    {
        return new Int32Value(value, type);
    }
}
