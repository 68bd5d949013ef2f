package app.workflow;

/**
 * Base of the checked exceptions raised while building and rewriting a flow.
 */
public class WorkflowException extends Exception
{

    public WorkflowException()
    {
        super();
    }

    public WorkflowException(String message)
    {
        super(message);
    }

    public WorkflowException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
