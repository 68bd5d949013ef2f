/*
 * Workflow exception thrown by BookNode.addFrame with the name of a frame that is already present.
 */
package app.workflow;

public class DuplicateEntryException extends WorkflowException
{

    public DuplicateEntryException(String message)
    {
        super(message);
    }

}
