/*
 * Workflow exception whose getDetail returns the same text as getMessage.
 */
package app.workflow;

public class RuleException extends WorkflowException
{

    public RuleException(String message)
    {
        super(message);
    }

    public String getDetail()
    {
        return getMessage();
    }

}
