package layout;

import java.util.List;

/**
 * An ordered list of fields, looked up by name or tag.
 */
public interface Layout extends Iterable<FieldSpec> {

    List<FieldInfo> getFields();

    FieldInfo getFieldByName(String name) throws FieldLookupException;

    FieldInfo getFieldByTag(int tag) throws FieldLookupException;

    /** Returns the field of the given name. */
    default FieldInfo lookup(String name) throws FieldLookupException {
        return getFieldByName(name);
    }

    /** Whether the fields of the layout repeat (a sequence or a group). */
    boolean isRepeating();

    /** Whether the layout may be absent. */
    boolean isOptional();

    /** The key that identifies the layout. */
    Object getKey();

    /** Whether the fields of the layout repeat, as {@link #isRepeating()}. */
    default boolean isRepeated() {
        return isRepeating();
    }
}
