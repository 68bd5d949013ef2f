/*
 * Section node that sets itself as the section of every item it adds or inserts. Its visit walks
 * its children only when enter accepts it.
 */
package app.workflow;

/**
 * Base class for list nodes with sequence body children.
 */

class ListNodeBase extends Workflow implements SectionNode
{
    ListNodeBase(FlowHost owner)
    {
        super(owner);
    }

    public void addItem(FlowItemNode sec)
    {
        // The item is stored first, and then given its back-reference to this section.
        super.addItem(sec);
        sec.setSection(this);
    }

    public void insertItem(int pos, FlowItemNode sec)
    {
        super.insertItem(pos, sec);
        sec.setSection(this);
    }

    public final void removeItem(FlowItemNode node)
    {
        assert false;
    }

    public void accept(FlowVisitor visitor, Object obj)
    {
        if (visitor.enter(this, obj)) {
            // descend document
            visitChildren(visitor, obj);
        }
        visitor.leave(this, obj);
    }


    public void removeItem(FlowItem item)
    {
        removeItem((FlowItemNode)item);
    }

    public void addItem(FlowItem node)
    {
        // These FlowItem overloads cast to FlowItemNode, so passing any other item type throws
        // ClassCastException.
        addItem((FlowItemNode)node);
    }

    public void insertItem(int pos, FlowItem node)
    {
        insertItem(pos, (FlowItemNode)node);
    }
}
