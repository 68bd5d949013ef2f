/*
 * Node that resets the groups of an aggregate processor node and links one child element. Its name
 * is the aggregate's name plus "$delete", made unique by the host. Setting the child also
 * registers a stream-event trigger for that child on the aggregate. The node declares no members,
 * and its visit does not descend.
 */
package app.workflow;

import types.DataType;
import expr.Symbol;

/**
 * Resets the groups of an aggregate node; setting the child registers a
 * stream-event trigger on the aggregate.
 */
public class DeleteGroupNode extends LookupNode implements ChildHolder
{

    private final ProcessorNode aggregate;
    private FlowElement child;

    public DeleteGroupNode(FlowHost context, ProcessorNode parentNode)
    {
        super(context, context.uniqueName(parentNode.name() + "$delete"), null);
        aggregate = parentNode;
    }

    public Symbol declare(String id, DataType type)
    {
        // Members cannot be declared here; with assertions off, this returns null.
        assert false;
        return null;
    }

    public NodeType getKind()
    {
        return NodeType.DELETE_AGGREGATE_GROUP;
    }

    public FlowElement getChild()
    {
        return child;
    }

    public String[] getArgumentNames()
    {
        return null;
    }

    public FlowElement[] getArgumentNodes()
    {
        // A one-element array whose entry stays null until setChild is called.
        FlowElement[] result = { child };
        return result;
    }

    public void replaceChild(String oldId, FlowElement newChild)
    {
        // Swaps only when the name matches, and registers no new trigger, unlike setChild.
        if (oldId.equals(getChild().name()))
            child = newChild;
    }

    public void setChild(FlowElement node)
    {
        // The trigger is registered before the child is stored, on every call.
        aggregate.addTrigger(new StreamEventTrigger(node));
        child = node;
    }

    public void accept(FlowVisitor visitor, Object data)
    {
        if (visitor.enter(this, data))
        {
        }
        visitor.leave(this, data);
    }

}
