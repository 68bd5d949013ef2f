/*
 * Thrown by the format parser, with the unknown conversion letter as its message.
 */
package app.workflow;

public class IllegalConversionException extends SpecException
{
    public IllegalConversionException(char ch)
    {
        super(String.valueOf(ch));
    }
}
