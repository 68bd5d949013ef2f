package app.workflow;

import expr.NamedMember;
import types.DataType;

/**
 * A typed entry (variable) of a {@link ListableFlow}.
 */
public class TypedNode extends NamedMember implements ValueRef
{

    TypedNode(ListableFlow parent, String id, DataType type)
    {
        super(parent, id, type);
    }

    public void accept(FlowVisitor visitor, Object data)
    {
        visitor.enter(this, data);
    }

}
