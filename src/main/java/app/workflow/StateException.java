/*
 * Workflow exception carrying only its message, which is passed on to WorkflowException.
 */
package app.workflow;

public class StateException extends WorkflowException
{

    public StateException(String message)
    {
        super(message);
    }

}
