package fix.dictionary.model;

/**
 * Creates Int16Value instances for a given number and primitive type.
 */
final class Int16ValueFactory
    extends ValueFactory
{
    @Override
    FieldValue create(Number value, PrimitiveType type)
    {
        return new Int16Value(value, type);
    }
}
