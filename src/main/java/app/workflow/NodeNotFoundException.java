package app.workflow;

/**
 * Thrown when no binding of the given name is defined.
 */
public class NodeNotFoundException extends WorkflowException
{

    public NodeNotFoundException(String message)
    {
        super(message);
    }

}
