package app.workflow;

/**
 * Thrown when a named child or argument of an element does not exist.
 */
public class ExecutionException extends WorkflowException
{

    public ExecutionException(String message)
    {
        super(message);
    }

}
