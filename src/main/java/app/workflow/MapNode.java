package app.workflow;

/**
 * Maps each event of its input to an event of its own items.
 */
public class MapNode extends SingleChildNode implements EndNode
{

    public MapNode(FlowHost host, String name, String description)
    {
        super(host, name, description);
    }

    public NodeType getKind()
    {
        return NodeType.MAP;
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
