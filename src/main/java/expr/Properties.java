package expr;

/**
 * Named properties of a node.
 */
public interface Properties {
    /** The value of a property, or null if it is not set. */
    Object get(String name);

    void set(String name, Object value);
}
