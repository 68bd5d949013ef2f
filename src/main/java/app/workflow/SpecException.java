/*
 * Base checked exception for specifier parse errors, with an optional message.
 */
package app.workflow;

public class SpecException extends Exception
{
    public SpecException()
    {
        super();
    }

    public SpecException(String msg)
    {
        super(msg);
    }
}
