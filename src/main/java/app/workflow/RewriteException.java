/*
 * Workflow exception carrying a message; the graph merging steps declare it.
 */
package app.workflow;

public class RewriteException extends WorkflowException
{
    public RewriteException(String message)
    {
        super(message);
    }
}
