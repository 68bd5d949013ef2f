package settings;

/**
 * A field of a settings group: its key and the value configured for it.
 */
public interface FieldEntry {

    Key getKey();

    Object getValue();

    /** Names a settings field. */
    interface Key {
        String getName();
    }
}
