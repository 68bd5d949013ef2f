package app.workflow;

/**
 * Thrown when a named configuration entry (instrument or constant) does not exist.
 */
public class ConfigException extends WorkflowException
{

    public ConfigException(String message)
    {
        super(message);
    }

}
