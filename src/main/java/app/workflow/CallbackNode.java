package app.workflow;

import types.DataType;
import expr.Symbol;

/**
 * Contains a flow node reference and related callbacks.
 */
public class CallbackNode extends BaseNode implements SourceNode
{

    private FlowElement target;

    public CallbackNode(FlowHost context, String id)
    {
        super(context, id, null);
    }

    public LoopValue addCallback(String name, DataType type)
    {
        ValueNode2 result = new ValueNode2(this, name, type);
        addMember(result);
        return result;
    }

    public NodeType getKind()
    {
        return NodeType.CALLBACK;
    }

    public FlowElement getTarget()
    {
        return target;
    }

    public void setTarget(FlowElement valueRef)
    {
        target = valueRef;
    }

    public void accept(FlowVisitor visitor, Object data)
    {
        if (visitor.enter(this, data))
        {
            visitor.visit(getVisitTarget(), data);
        }
        visitor.leave(this, data);
    }

    public Symbol declare(String id, DataType type)
    {
        return addCallback(id, type);
    }

    public LoopValue getCallback(String id)
    {
        return (LoopValue) super.lookup(id);
    }

    public LoopValue getCallbackAt(int index)
    {
        return (LoopValue) super.getChildAt(index);
    }

}
