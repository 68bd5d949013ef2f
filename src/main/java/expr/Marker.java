package expr;

/**
 * Marks a description of a field of a node class.
 */
public interface Marker {
}
