/*
 * Terminal case node with a single parent link, plus the section and optional condition from
 * ScopedNode; visiting descends into its symbols only when enter agrees, and leave always follows.
 */
package app.workflow;

/**
 * A terminal case node.
 */
public class CaseNode extends ScopedNode implements TerminalNode
{

    public CaseNode(FlowHost context, String id, String name)
    {
        super(context, id, name);
    }

    public NodeType getKind()
    {
        return NodeType.CASE;
    }

    public void accept(FlowVisitor visitor, Object data)
    {
        if (visitor.enter(this, data))
        {
            visitor.visit(getSymbols(), data);
        }
        visitor.leave(this, data);
    }

}
