/*
 * Named member of a container that holds a value expression. Visiting it calls enter and then
 * leave with no children, ignoring what enter returns.
 */
package app.workflow;

import expr.Expression;
import expr.NamedMember;
import types.DataType;

public class ValueNode extends NamedMember implements ItemRef
{
    private Expression value;


    public ValueNode(ContainerNode owner, String label, DataType type, Expression value)
    {
        super(owner, label, type);
        // The expression is set through setExpression, so a subclass override of that method also
        // runs during construction.
        setExpression(value);
    }

    public Expression getExpression()
    {
        return this.value;
    }

    public void setExpression(Expression obj)
    {
        this.value = obj;
    }

    public void accept(FlowVisitor visitor, Object obj)
    {
        visitor.enter(this, obj);
        visitor.leave(this, obj);
    }

    public ContainerNode getContainer()
    {
        return (ContainerNode)super.getOwner();
    }
}
