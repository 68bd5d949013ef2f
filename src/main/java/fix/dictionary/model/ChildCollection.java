package fix.dictionary.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract class ChildCollection
{
    private final List children = new ArrayList();

    void addChild(FieldContainer child)
    {
        children.add(child);
    }

    FieldContainer getChild(int tag)
        throws UnknownMemberException
    {
        for (Iterator it = children.iterator(); it.hasNext();)
        {
            FieldContainer child = (FieldContainer)it.next();
            if (child.tag == tag)
                return child;
        }
        throw new UnknownMemberException(tag);
    }

    FieldContainer getChildByName(String name)
        throws UnknownMemberException
    {
        for (Iterator it = children.iterator(); it.hasNext();)
        {
            FieldContainer child = (FieldContainer)it.next();
            if (child.name.equals(name))
                return child;
        }
        throw new UnknownMemberException(name);
    }

    /**
     * Returns the length of the entry's header and one block of its children.
     */
    int computeLength(int headerLength, ComponentEntry entry)
    {
        assert entry.fields == this;
        int length = headerLength;
        for (Iterator it = children.iterator(); it.hasNext();)
        {
            FieldContainer child = (FieldContainer)it.next();
            if (child instanceof ComponentEntry)
                length += ((ComponentEntry)child).computeLength();
            else
                length += ((FieldOccurrence)child).getLength();
        }
        return length;
    }

    protected abstract int getLength();

    Iterator iterator()
    {
        return children.iterator();
    }
}
