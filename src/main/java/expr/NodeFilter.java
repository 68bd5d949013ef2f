package expr;

/**
 * Decides which statements a filtered copy of a syntax tree keeps.
 */
public interface NodeFilter {
    /**
     * Returns whether the node is kept.
     */
    boolean test(Node2 node);
}
