package fix.dictionary.model;

public abstract class FieldContainer
{
    final String name;
    final int tag;
    final String fieldType;
    final int fieldLength;
    final int offset;
    Presence presence = Defaults.defaultRequiredness;

    FieldContainer(
        String name,
        int tag,
        String fieldType,
        int fieldLength,
        int offset
    )
    {
        this.name = name;
        this.tag = tag;
        this.fieldType = fieldType;
        this.fieldLength = fieldLength;
        this.offset = offset;
    }

    public String getName()
    {
        return name;
    }

    public int getOffset()
    {
        return offset;
    }

    public Presence getRequiredness()
    {
        return presence;
    }

    public boolean isOptional()
    {
        return getRequiredness() == Presence.OPTIONAL;
    }
}
