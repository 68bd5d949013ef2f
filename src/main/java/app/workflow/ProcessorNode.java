package app.workflow;

import expr.Symbol;

import java.util.List;

public interface ProcessorNode extends LinkedFlowNode
{
    public void addTrigger(TimedTrigger trig);

    public void addSymbol(Symbol sink)
        throws ProcessingException;

    public List getTriggers();

    public List getOutputs();

    public int getPriority();

    public FlowState getState();

    public void setPriority(int level);

    public void setState(FlowState state);
}
