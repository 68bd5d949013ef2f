package fix.dictionary.model;

/**
 * A field holding a fixed number of elements, e.g. a char array.
 */
public class ArrayField
    extends FieldOccurrence
{
    ArrayField(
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

    /**
     * Returns the number of elements, -1 if the field has no fixed length.
     */
    public int getCount()
    {
        return fieldLength;
    }
}
