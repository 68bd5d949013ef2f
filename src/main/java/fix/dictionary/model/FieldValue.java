/*
 * Two field values are equal when their primitive types and raw values are both equal. hashCode
 * combines the same two parts, so it agrees with equals. toString shows the raw value followed by
 * the type name.
 */
package fix.dictionary.model;

public abstract class FieldValue
{
    final PrimitiveType type;

    protected FieldValue(PrimitiveType type)
    {
        this.type = type;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof FieldValue))
            return false;
        FieldValue rhs = (FieldValue)obj;
        return type.equals(rhs.type) && getRawValue().equals(rhs.getRawValue());
    }

    @Override
    public int hashCode()
    {
        return 31 * type.hashCode() + getRawValue().hashCode();
    }

    public abstract Number getNumber();
    
    public PrimitiveType getType() { return type; }
    
    public abstract Object getRawValue();

    @Override
    public String toString()
    {
        return getRawValue().toString() + " : " + type.typeName; 
    }
}
