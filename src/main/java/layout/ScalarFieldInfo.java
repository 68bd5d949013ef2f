package layout;

/**
 * A field holding a single value of a type.
 */
public interface ScalarFieldInfo extends FieldInfo {

    FieldType getType();

    /** The type, as {@link #getType()}. */
    default FieldType getFieldType() {
        return getType();
    }

    /** Whether the field is numbered within its owner, by its key. */
    boolean isNumbered();

    /** The key the field is numbered by. */
    Object getKey();

    /** Whether the value of the field is left out of the encoding. */
    boolean isOmitted();

    /** Whether the value of the field must be aligned. */
    boolean needsAlignment();

    /** Whether the value of the field must be aligned, as {@link #needsAlignment()}. */
    default boolean requiresAlignment() {
        return needsAlignment();
    }
}
