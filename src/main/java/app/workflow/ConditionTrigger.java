/*
 * Trigger that fires once a stored expression is met, reporting WHEN_CONDITION_MET. Two triggers
 * are equal when their expressions are equal.
 */
package app.workflow;

import expr.Expression;

/**
 * Holds a conditional expression, and implements the {@code ValueTrigger} interface.
 */
public class ConditionTrigger implements ValueTrigger
{

    private Expression condition;

    public ConditionTrigger()
    {
    }

    public ConditionTrigger(Expression test)
    {
        condition = test;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof ConditionTrigger))
            return false;
        return condition.equals(((ConditionTrigger) o).condition);
    }

    public Expression getCondition()
    {
        return condition;
    }

    public TriggerType getTriggerType()
    {
        return TriggerType.WHEN_CONDITION_MET;
    }

}
