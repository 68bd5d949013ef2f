package app.workflow;

import expr.Expression;

public interface ValueTrigger extends TimedTrigger
{
    public Expression getCondition();
}
