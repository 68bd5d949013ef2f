/*
 * Workflow exception whose describe() returns only the message it was built with.
 */
package app.workflow;

public class FailureException extends WorkflowException
{
    public FailureException(String message)
    {
        super(message);
    }

    public String describe()
    {
        return getMessage();
    }
}
