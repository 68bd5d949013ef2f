package app.workflow;

/**
 * Thrown when a symbol cannot be added to a processor node.
 */
public class ProcessingException extends WorkflowException
{

    public ProcessingException(String message)
    {
        super(message);
    }

}
