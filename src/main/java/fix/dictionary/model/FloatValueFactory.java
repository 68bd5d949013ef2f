package fix.dictionary.model;

/**
 * Creates FloatValue instances for a given number and primitive type.
 */
final class FloatValueFactory
    extends ValueFactory
{
    @Override
    FieldValue create(Number value, PrimitiveType type)
    {
        return new FloatValue(value, type);
    }
}
