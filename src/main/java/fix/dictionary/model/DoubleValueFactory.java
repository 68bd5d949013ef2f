package fix.dictionary.model;

/**
 * Creates DoubleValue instances for a given number and primitive type.
 */
final class DoubleValueFactory
    extends ValueFactory
{
    @Override
    FieldValue create(Number value, PrimitiveType type)
    {
        return new DoubleValue(value, type);
    }
}
