/*
 * Holds a reference to a source flow element plus variables declared on this node as ValueNode2
 * members. declare, findVariable and getVariable expose those members as LoopValue.
 */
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
        // No description is passed, so the element description stays null until setDescription is
        // called.
        super(context, id, null);
    }

    public LoopValue addVariable(String name, DataType type)
    {
        // The new variable is registered as a member and also returned, so callers can use it at
        // once.
        ValueNode2 result = new ValueNode2(this, name, type);
        addMember(result);
        return result;
    }

    public NodeType getKind()
    {
        return NodeType.CALLBACK;
    }

    public FlowElement getSource()
    {
        return target;
    }

    public void setSource(FlowElement valueRef)
    {
        target = valueRef;
    }

    public void accept(FlowVisitor visitor, Object data)
    {
        if (visitor.enter(this, data))
        {
            visitor.visit(getSymbols(), data);
        }
        visitor.leave(this, data);
    }

    public Symbol declare(String id, DataType type)
    {
        return addVariable(id, type);
    }

    public LoopValue findVariable(String id)
    {
        return (LoopValue) super.lookup(id);
    }

    public LoopValue getVariable(int index)
    {
        return (LoopValue) super.getSymbol(index);
    }

}
