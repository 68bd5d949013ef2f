package layout;

/**
 * An entry of a layout: a named field, which may repeat a group of fields.
 */
public interface FieldSpec {

    String getName();

    /** Whether the field repeats a group of fields (a sequence or a group). */
    boolean isRepeating();
}
