package layout;

/**
 * A field of a layout, at its position, with its optional tag.
 */
public interface FieldInfo extends FieldSpec {

    /** The position of the field in its layout. */
    int getIndex();

    /** The position of the field in its layout. */
    default int getPosition() {
        return getIndex();
    }

    /** The tag of the field, or null if it has none. */
    Integer getTag();

    boolean isOptional();

    /** Whether the field holds fields of its own: it is then a {@link Layout} too. */
    boolean isComposite();

    /** Whether the field is composite (a group or a sequence). */
    default boolean isRepeated() {
        return isComposite();
    }

    /** Whether the field is a sequence: its group repeats a number of times. */
    boolean isSequence();

    /** The layout that holds the field. */
    Layout getOwner();

    /** Whether the field takes a bit of the presence map. */
    boolean hasPresenceBit();

    /** The tag of the field, as {@link #getTag()}. */
    default Integer getId() {
        return getTag();
    }

    /** The position of the field, as {@link #getIndex()}. */
    default int getOrder() {
        return getIndex();
    }

    default FieldKind getKind() {
        if (!isComposite()) {
            return FieldKind.PRIMITIVE;
        }
        return isSequence() ? FieldKind.SEQUENCE : FieldKind.GROUP;
    }
}
