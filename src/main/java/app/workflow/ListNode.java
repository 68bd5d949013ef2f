/*
 * Workflow section that holds terminal items together with a predicate expression. Each add or
 * insert first stores the item through Workflow, then points the item's section at this list;
 * removal sets the section back to null, so the section follows membership. The FlowItem overloads
 * cast to TerminalNode and delegate.
 */
package app.workflow;

import expr.Expression;

/**
 * Holds a list of terminal items and an owning expression.
 */
class ListNode extends Workflow implements PredicateNode
{

    private Expression owner;

    ListNode(FlowHost context)
    {
        super(context);
    }

    public void addItem(TerminalNode item)
    {
        super.addItem(item);
        item.setSection(this);
    }

    public void insertItem(int n, TerminalNode item)
    {
        super.insertItem(n, item);
        item.setSection(this);
    }

    public Expression getPredicate()
    {
        return owner;
    }

    public void removeItem(TerminalNode item)
    {
        super.removeItem(item);
        item.setSection(null);
    }

    public void setPredicate(Expression owner)
    {
        this.owner = owner;
    }

    public void accept(FlowVisitor visitor, Object data)
    {
        if (visitor.enter(this, data))
        {
            // Items are visited only when enter agrees; leave always runs.
            visitChildren(visitor, data);
        }
        visitor.leave(this, data);
    }

    public void removeItem(FlowItem item)
    {
        // The cast means a FlowItem that is not a TerminalNode fails with ClassCastException.
        removeItem((TerminalNode) item);
    }

    public void addItem(FlowItem item)
    {
        addItem((TerminalNode) item);
    }

    public void insertItem(int n, FlowItem item)
    {
        insertItem(n, (TerminalNode) item);
    }

}
