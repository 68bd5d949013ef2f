package app.workflow;

import expr.Symbol;

/**
 * Delays the events of its input by a time, grouped by a key symbol.
 */
public class GroupFlowNode extends SingleChildNode implements DelayNode
{

    private long delay;
    private Symbol symbol;

    public GroupFlowNode(FlowHost host, String name, String description)
    {
        super(host, name, description);
    }

    public NodeType getKind()
    {
        return NodeType.GROUP;
    }

    public long getDelay()
    {
        return delay;
    }

    public void setDelay(long value)
    {
        delay = value;
    }

    public void setSymbol(Symbol key)
    {
        symbol = key;
    }

    public void accept(FlowVisitor visitor, Object data)
    {
        if (visitor.enter(this, data))
        {
            visitor.visitSymbols(getSymbols(), data);
        }
        visitor.leave(this, data);
    }

}
