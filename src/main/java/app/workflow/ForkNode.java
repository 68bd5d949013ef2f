/*
 * Fork node: a scoped node whose visit reports its collected symbols only when the visitor's enter
 * returns true, and always calls leave afterwards.
 */
package app.workflow;

public class ForkNode extends ScopedNode implements FlowItemNode
{
    public ForkNode(FlowHost host, String name, String config)
    {
        super(host,name,config);
    }

    public NodeType getKind()
    {
        return NodeType.FORK;
    }

    public void accept(FlowVisitor visitor, Object obj)
    {
        if (visitor.enter(this, obj)) {
            // transform collected symbols
            visitor.visitSymbols(getSymbols(), obj);
        }
        visitor.leave(this, obj);
    }
}
