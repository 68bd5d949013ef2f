package fix.dictionary.model;

/**
 * A field holding one value of its member's type: a primitive, an enum, a set
 * or a composite.
 */
public class ScalarField
    extends FieldOccurrence
{
    ScalarField(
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
}
