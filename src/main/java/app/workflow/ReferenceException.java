/*
 * Workflow exception that passes its message straight on to WorkflowException.
 */
package app.workflow;

public class ReferenceException extends WorkflowException
{

    public ReferenceException(String message)
    {
        super(message);
    }

}
