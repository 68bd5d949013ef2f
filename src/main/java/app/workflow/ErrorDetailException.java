package app.workflow;

/**
 * Thrown when an element of the given name is not found; the detail is the name.
 */
public class ErrorDetailException extends WorkflowException
{

    public ErrorDetailException(String message)
    {
        super(message);
    }

}
