package app.codec;

/**
 * Thrown when a constant cannot be read as a value of its field's type.
 */
class NamedException extends Exception
{
    private final String value;
    private final String typeName;

    NamedException(String value, String typeName)
    {
        super("'" + value + "' is not a value of type " + typeName);
        this.value = value;
        this.typeName = typeName;
    }

    String getValue()
    {
        return value;
    }

    String getTypeName()
    {
        return typeName;
    }
}
