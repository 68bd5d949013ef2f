package app.workflow;

/**
 * Thrown when no value (handler) of the given name is defined.
 */
public class UnknownNodeException extends WorkflowException
{

    public UnknownNodeException(String message)
    {
        super(message);
    }

}
