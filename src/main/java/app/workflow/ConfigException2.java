/*
 * Workflow exception that only passes its message on to WorkflowException.
 */
package app.workflow;

public class ConfigException2 extends WorkflowException
{

    public ConfigException2(String msgs)
    {
        super(msgs);
    }

}
