/*
 * Creates CharValue instances for a given number and primitive type.
 */
package fix.dictionary.model;

final class CharValueFactory
    extends ValueFactory
{
    @Override
    FieldValue create(Number value, PrimitiveType type)
    {
        return new CharValue(value, type);
    }
}
