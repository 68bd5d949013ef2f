/*
 * A field container for one component entry, holding its index, its defining member and its
 * children in a ComponentEntryFields collection. Child lookups and iteration delegate to that
 * collection. Entries always report REQUIRED. computeLength asks the collection to compute a
 * length starting from the member's length.
 */
package fix.dictionary.model;

import java.util.Iterator;

public class ComponentEntry
    extends FieldContainer
    implements ComponentContainer
{
    final int index;
    final Member member;
    final ChildCollection fields;

    ComponentEntry(
        String name,
        int tag,
        String fieldType,
        int fieldLength,
        int offset,
        int index,
        Member member
    )
    {
        super(name, tag, fieldType, fieldLength, offset);
        // The collection keeps a back reference, so its getLength can call computeLength on this
        // entry.
        this.fields = new ComponentEntryFields(this);
        this.index = index;
        this.member = member;
    }

    void addChild(FieldContainer field)
    {
        fields.addChild(field);
    }

    @Override
    public FieldContainer getChild(int tag)
        throws UnknownMemberException
    {
        return fields.getChild(tag);
    }

    @Override
    public FieldContainer getChildByName(String name)
        throws UnknownMemberException
    {
        return fields.getChildByName(name);
    }
    
    @Override
    public Presence getRequiredness()
    {
        return Presence.REQUIRED;
    }

    final int computeLength()
    {
        return fields.computeLength(member.getLength(), this);
    }

    @Override
    public Iterator iterator()
    {
        return fields.iterator();
    }
}
