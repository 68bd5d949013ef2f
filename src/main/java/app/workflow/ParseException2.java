package app.workflow;

/**
 * Thrown when an entry to remove or a frame reference does not exist.
 */
public class ParseException2 extends WorkflowException
{

    public ParseException2(String message)
    {
        super(message);
    }

}
