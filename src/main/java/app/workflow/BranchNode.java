package app.workflow;

import types.DataType;
import expr.NamedMember;

/**
 * A typed input member of an {@link ArrayNode}.
 */
public class BranchNode extends NamedMember implements InputRef
{

    BranchNode(ArrayNode parent, String id, DataType type)
    {
        super(parent, id, type);
    }

    /**
     * A leaf: enter is called and leave is not.
     */
    public void accept(FlowVisitor visitor, Object data)
    {
        visitor.enter(this, data);
    }

}
