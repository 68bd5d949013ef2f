/*
 * A trigger that reports which TriggerType kind it is.
 */
package app.workflow;

public abstract interface TimedTrigger
{
    public TriggerType getTriggerType();
}
