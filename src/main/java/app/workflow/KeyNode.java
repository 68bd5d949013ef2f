package app.workflow;

import expr.Symbol;

public interface KeyNode extends LinkedFlowNode
{
    public String getName();

    public Symbol getSymbol();

    public Symbol getOutput();

    public void setName(String alias);

    public void setSymbol(Symbol item);

    public void setOutput(Symbol item);
}
