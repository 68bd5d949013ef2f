package fix.dictionary.model;

/**
 * A field whose value is given by the schema and not carried by the message.
 */
public class ConstantField
    extends FieldOccurrence
{
    ConstantField(
        String name,
        int tag,
        String fieldType,
        int fieldLength,
        int offset,
        Member member,
        int index
    )
    {
        super(name, tag, fieldType, fieldLength, offset, member, index);
    }

    @Override
    public Presence getRequiredness()
    {
        return Presence.CONSTANT;
    }
}
