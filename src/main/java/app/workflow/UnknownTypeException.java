package app.workflow;

/**
 * Thrown when no type of the given name is defined.
 */
public class UnknownTypeException extends WorkflowException
{

    public UnknownTypeException(String message)
    {
        super(message);
    }

}
