/*
 * Base for a container describing one occurrence of a member at an index; its final getLength
 * always returns the member's length.
 */
package fix.dictionary.model;

public abstract class FieldOccurrence
    extends FieldContainer
{
    final Member member;
    final int index;

    FieldOccurrence(
        String name,
        int tag,
        String fieldType,
        int fieldLength,
        int offset,
        Member member,
        int index
    )
    {
        super(name, tag, fieldType, fieldLength, offset);
        this.member = member;
        this.index = index;
    }

    public final int getLength()
    {
        return member.getLength();
    }

    public Member getMember()
    {
        return member;
    }
}
