package app.workflow;

/**
 * Argumented node with a single child, which add and setChild both set.
 */
public interface ChildHolder extends ArgumentedNode {
    /**
     * Sets the child element for this object.
     *
     * @param child the child element to be set
     */
    void setChild(FlowElement child);

    /** Sets the child element, as {@link #setChild(FlowElement)}. */
    default void add(FlowElement child) {
        setChild(child);
    }
}
