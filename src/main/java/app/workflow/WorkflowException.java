package app.workflow;

/**
 * Base of the exceptions raised while building and rewriting a flow. They are
 * unchecked: callers catch them around lookups that do not declare them.
 */
public class WorkflowException extends RuntimeException
{

    public WorkflowException()
    {
        super();
    }

    public WorkflowException(String message)
    {
        super(message);
    }

    /** What the exception is about (e.g. a name): its message. */
    public String getDetail()
    {
        return getMessage();
    }

}
