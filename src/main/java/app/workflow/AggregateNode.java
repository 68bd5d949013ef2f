/*
 * Models an aggregate step: an ordered list of output symbols owned by its single parent node, a
 * list of timed triggers, a priority and a FlowState. addSymbol and setPartitioning both write the
 * same list that getOutputs returns. replaceChild keeps that list pointing at the new parent's
 * symbols after the parent is swapped.
 */
package app.workflow;

import expr.Symbol;

import java.util.ArrayList;
import java.util.List;

public class AggregateNode extends ScopedNode implements ProcessorNode
{

    /**
     * Output symbols, filled one by one by addSymbol or all at once by setPartitioning; getOutputs
     * returns this list object itself.
     */
    private final List children = new ArrayList();
    /**
     * Triggers kept free of duplicates by equals, with an initial capacity of one.
     */
    private final List listeners = new ArrayList(1);
    private int count;
    private FlowState aggregator;

    public AggregateNode(FlowHost context, String id, String name)
    {
        super(context, id, name);
    }

    public void addTrigger(TimedTrigger t)
    {
        if (!listeners.contains(t))
            listeners.add(t);
    }

    public void addSymbol(Symbol symbol) throws DuplicateChildException
    {
        // Each symbol must belong to the current parent node; this is checked only when assertions
        // are enabled.
        assert symbol.getOwner() == getParentNode();
        // A linear scan by equals; a repeat throws with the symbol's name and leaves the list
        // unchanged.
        for (Symbol nameNode : (List<Symbol>) children)
            if (symbol.equals(nameNode))
                throw new DuplicateChildException(symbol.getName());
        children.add(symbol);
    }

    public List getTriggers()
    {
        return listeners;
    }

    public List getOutputs()
    {
        return children;
    }

    public void setPartitioning(List keys)
    {
        // Clearing first makes the keys replace all earlier outputs, without the duplicate check
        // addSymbol makes.
        children.clear();
        children.addAll(keys);
    }

    public int getPriority()
    {
        return count;
    }

    public NodeType getKind()
    {
        return NodeType.AGGREGATE;
    }

    public FlowState getState()
    {
        return aggregator;
    }

    @Override
    public void replaceChild(String name, FlowElement newChild) throws ExecutionException
    {
        super.replaceChild(name, newChild);

        // Each symbol owned by an element with the given name is replaced by the same-named symbol
        // looked up in newChild, at the same position; e.g. outputs [p.a, q.b] with name p become
        // [newChild.a, q.b].
        for (int i = 0; i < children.size(); ++i)
        {
            Symbol oldChild = (Symbol) children.get(i);
            if (oldChild.getOwner().name().equals(name))
                children.set(i, newChild.lookup(oldChild.getName()));
        }
    }

    public void setPriority(int iCount)
    {
        count = iCount;
    }

    public void setState(FlowState state)
    {
        aggregator = state;
    }

    public void accept(FlowVisitor visitor, Object data)
    {
        if (visitor.enter(this, data))
        {
            visitor.visit(getSymbols(), data);
        }
        // leave runs even when enter declined, so visitors see leave without the members being
        // visited.
        visitor.leave(this, data);
    }

}
