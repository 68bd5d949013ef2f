package layout;

/**
 * Thrown when a layout has no field of the given name or tag.
 */
public class FieldLookupException extends Exception {

    public FieldLookupException(String field) {
        super(field);
    }
}
