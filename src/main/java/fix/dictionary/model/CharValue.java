/*
 * Numeric CHAR value that stores a char's UTF-16 code unit as an Integer, for example 'A' as 65;
 * factory creates instances for any type.
 */
package fix.dictionary.model;

class CharValue
    extends NumericValue
{
    static final ValueFactory factory = new CharValueFactory();

    public CharValue(char value)
    {
        this(Integer.valueOf(value), PrimitiveType.CHAR);
    }

    CharValue(Number number, PrimitiveType type)
    {
        super(number, type);
    }
}
