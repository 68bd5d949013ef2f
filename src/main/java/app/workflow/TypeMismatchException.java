/*
 * Workflow exception that hands its message unchanged to WorkflowException.
 */
package app.workflow;

public class TypeMismatchException extends WorkflowException
{
    public TypeMismatchException(String message)
    {
        super(message);
    }
}
