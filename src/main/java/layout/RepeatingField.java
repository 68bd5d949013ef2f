package layout;

/**
 * A field that holds a group of fields, repeated in a sequence or not.
 */
public interface RepeatingField extends FieldInfo, Layout {

    @Override
    default boolean isRepeated() {
        return true;
    }

    /** The field that holds the number of repetitions. */
    ScalarFieldInfo getCountField();
}
