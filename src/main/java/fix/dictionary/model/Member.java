/*
 * Base of dictionary members, holding a name, type name, tag, declared length, explicit offset and
 * owning composite. getOffset returns the explicit offset when it is non-zero or when the member
 * has no parent. Otherwise the parent computes the offset from the preceding siblings, so zero
 * means "follow the previous sibling".
 */
package fix.dictionary.model;

public abstract class Member
{
    final String name;
    final String typeName;
    final int tag;
    final int declaredLength;
    final int offset;
    CompositeMember parent;

    Member(
        String name,
        String typeName,
        int tag,
        int declaredLength,
        int offset
    )
    {
        this.name = name;
        this.typeName = typeName;
        this.tag = tag;
        this.declaredLength = declaredLength;
        this.offset = offset;
    }

    public abstract int getLength();

    public String getName()
    {
        return name;
    }

    public abstract FieldValue getDefaultValue();

    public final int getOffset()
    {
        if (parent == null)
            return offset;
        return offset != 0 ? offset : parent.offsetOf(this);
    }

    public String getDescription()
    {
        return null;
    }
    
    public abstract boolean isRepeating();
}
