package app.workflow;

/**
 * Thrown when a node member is encountered that has already been added.
 */
public class DuplicateChildException extends WorkflowException
{

    /**
     * The message is the duplicate symbol's name, and getDetail returns it.
     */
    public DuplicateChildException(String message)
    {
        super(message);
    }

    public String getDetail()
    {
        return getMessage();
    }

}
