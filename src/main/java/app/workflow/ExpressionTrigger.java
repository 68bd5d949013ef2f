package app.workflow;

public interface ExpressionTrigger extends TimedTrigger
{
    public FlowElement getElement();
}
