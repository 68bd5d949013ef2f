/*
 * Kinds of trigger: on a stream event, or when a condition is met.
 */
package app.workflow;

public enum TriggerType
{
    ON_STREAM_EVENT,
    WHEN_CONDITION_MET;


    private TriggerType()
    {
    }
}
