/*
 * Numeric FLOAT value holding a boxed float; factory creates instances for any type.
 */
package fix.dictionary.model;

class FloatValue
    extends NumericValue
{
    static final ValueFactory factory = new FloatValueFactory();

    public FloatValue(float value)
    {
        this(value, PrimitiveType.FLOAT);
    }

    FloatValue(Number number, PrimitiveType type)
    {
        super(number, type);
    }
}
