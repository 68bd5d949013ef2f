/*
 * Trigger that fires on stream events of one flow element, reporting ON_STREAM_EVENT; two triggers
 * are equal when their elements are equal.
 */
package app.workflow;

public class StreamEventTrigger implements ExpressionTrigger
{

    private FlowElement node;

    public StreamEventTrigger()
    {
    }

    public StreamEventTrigger(FlowElement node)
    {
        this.node = node;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof StreamEventTrigger))
            return false;
        return node.equals(((StreamEventTrigger) o).node);
    }

    public FlowElement getElement()
    {
        return node;
    }

    public TriggerType getTriggerType()
    {
        return TriggerType.ON_STREAM_EVENT;
    }

}
