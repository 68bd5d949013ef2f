/*
 * Abstract factory creating a FieldValue from a number and a primitive type; each value class
 * holds one instance.
 */
package fix.dictionary.model;

abstract class ValueFactory
{
    abstract FieldValue create(Number value, PrimitiveType type);
}
