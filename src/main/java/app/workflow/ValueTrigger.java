package app.workflow;

import expr.Expression;

public interface ValueTrigger extends TimedTrigger
{
    /**
     * getSource returns this condition, so a ValueTrigger's source is an expression rather than an
     * element.
     */
    public Expression getCondition();

    /** Returns the condition, as {@link #getCondition()}. */
    public default Expression getSource()
    {
        return getCondition();
    }
}
