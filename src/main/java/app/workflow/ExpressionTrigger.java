package app.workflow;

public interface ExpressionTrigger extends TimedTrigger
{
    /**
     * getSource returns this same element.
     */
    public FlowElement getElement();

    /** Returns the element, as {@link #getElement()}. */
    public default FlowElement getSource()
    {
        return getElement();
    }
}
