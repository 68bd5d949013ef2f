package app.workflow;

/**
 * Thrown when a name cannot be resolved in any enclosing scope; the detail is the name.
 */
public class WorkflowRuntimeException extends WorkflowException
{

    public WorkflowRuntimeException(String message)
    {
        super(message);
    }

}
