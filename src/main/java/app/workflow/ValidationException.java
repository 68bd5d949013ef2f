package app.workflow;

/**
 * Thrown when a document (session) of the given name is not attached.
 */
public class ValidationException extends WorkflowException
{

    public ValidationException(String message)
    {
        super(message);
    }

}
