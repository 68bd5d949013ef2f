/*
 * Combines several input elements into one node whose declared inputs must agree in type with each
 * element's fields. Inputs are BranchNode members created by addInput. addElement compares them
 * position by position with the element's symbols before accepting it, so only inputs declared
 * beforehand take part in that check. Accepted elements are kept in order and returned as argument
 * nodes.
 */
package app.workflow;

import types.DataType;
import expr.Symbol;

import java.util.ArrayList;
import java.util.List;

/**
 * Combines several input nodes whose common fields have matching types.
 */
public class CombineNode extends LookupNode implements ArrayNode
{

    private final List inputs = new ArrayList();

    public CombineNode(FlowHost context, String id)
    {
        super(context, id, null);
    }

    public InputRef addInput(String name, DataType type)
    {
        BranchNode result = new BranchNode(this, name, type);
        addMember(result);
        return result;
    }

    public void addElement(FlowElement input) throws FailureException, ReferenceNode
    {
        // The same element is refused a second time, judged by equals, before any type check.
        if (inputs.contains(input))
            throw new FailureException(input.name());

        // Compare kinds of each field of the common prefix.
        int n = Math.min(size(), input.size());
        // Only the common prefix is compared: with 3 declared inputs and an element of 5 fields,
        // fields 0 to 2 must match and fields 3 and 4 go unchecked; with no inputs declared, every
        // element is accepted.
        try
        {
            for (int i = 0; i < n; ++i)
            {
                DataType a = ((InputRef) getSymbol(i)).getType();
                DataType b = input.getSymbol(i).getType();
                // The first type that is not equal throws ReferenceNode naming this node and the
                // element, and the element is not added.
                if (!a.equals(b))
                    throw new ReferenceNode(this, input);
            }
        }
        catch (FieldReferenceException e)
        {
            // Both indexes stay below the sizes, so this exception is asserted never to occur.
            assert false;
        }

        inputs.add(input);
    }

    public void addElements(FlowElement... nodes) throws FailureException, ReferenceNode
    {
        // Adds in order and stops at the first failure, leaving the elements before it added.
        for (FlowElement input : nodes)
        {
            addElement(input);
        }
    }

    public NodeType getKind()
    {
        return NodeType.COMBINE;
    }

    public String[] getArgumentNames()
    {
        return null;
    }

    public FlowElement[] getArgumentNodes()
    {
        return (FlowElement[]) inputs.toArray(new FlowElement[inputs.size()]);
    }

    public void replaceChild(String id, FlowElement after) throws ExecutionException
    {
        // Replaces the first element whose name matches, keeping its position; an unknown name
        // throws.
        for (int i = 0; i < inputs.size(); ++i)
            if (id.equals(((FlowElement) inputs.get(i)).name()))
            {
                inputs.set(i, after);
                return;
            }
        throw new ExecutionException(id);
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
        return addInput(id, type);
    }

    public InputRef getInput(String id)
    {
        return (InputRef) super.lookup(id);
    }

    public InputRef getInput(int index)
    {
        return (InputRef) super.getSymbol(index);
    }

}
