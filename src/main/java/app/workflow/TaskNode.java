package app.workflow;

/**
 * Data port with a state for each side. The left, first and before aliases refer to the source
 * side; right, second and after refer to the target side.
 */
public interface TaskNode extends DataPort {
    /**
     * Retrieves the initial state.
     *
     * @return The initial state.
     */
    FlowState getInitialState();

    /**
     * Retrieves the final state.
     *
     * @return the final state as a FlowState object
     */
    FlowState getFinalState();

    /**
     * Sets the name of the target.
     *
     * @param targetName The target name to set.
     */
    void setTargetName(String targetName);

    /**
     * Sets the source node of this flow element.
     *
     * @param element the element to set as the source node
     */
    void setSourceNode(FlowElement element);

    /**
     * Sets the source name.
     *
     * @param sourceNode the new source name
     */
    void setSourceName(String sourceNode);

    /**
     * Sets the target node.
     *
     * @param elem the target node to set
     */
    void setTargetNode(FlowElement elem);

    /** Returns the state of the source side, as {@link #getInitialState()}. */
    default FlowState getLeft() {
        // getLeft, firstRepeat and getBefore return the same initial state object.
        return getInitialState();
    }

    /** Returns the state of the target side, as {@link #getFinalState()}. */
    default FlowState getRight() {
        // getRight, secondRepeat and getAfter return the same final state object.
        return getFinalState();
    }

    /** Returns the state of the source side, as {@link #getInitialState()}. */
    default FlowState firstRepeat() {
        return getInitialState();
    }

    /** Returns the state of the target side, as {@link #getFinalState()}. */
    default FlowState secondRepeat() {
        return getFinalState();
    }

    /** Returns the state of the source side, as {@link #getInitialState()}. */
    default FlowState getBefore() {
        return getInitialState();
    }

    /** Returns the state of the target side, as {@link #getFinalState()}. */
    default FlowState getAfter() {
        return getFinalState();
    }

    /** Returns the source node, as {@link #getSourceNode()}. */
    default FlowElement firstInput() {
        // firstInput is the source node and secondInput is the target node.
        return getSourceNode();
    }

    /** Returns the target node, as {@link #getTargetNode()}. */
    default FlowElement secondInput() {
        return getTargetNode();
    }

    /** Sets the source node, as {@link #setSourceNode(FlowElement)}. */
    default void addBefore(FlowElement element) {
        // addBefore and addAfter each replace a single node; they do not add to a list.
        setSourceNode(element);
    }

    /** Sets the target node, as {@link #setTargetNode(FlowElement)}. */
    default void addAfter(FlowElement element) {
        setTargetNode(element);
    }

    /** Sets the name of the source port, as {@link #setSourceName(String)}. */
    default void addBeforeText(String name) {
        // Port names are set apart from the nodes; setting one does not change the other.
        setSourceName(name);
    }

    /** Sets the name of the target port, as {@link #setTargetName(String)}. */
    default void addAfterText(String name) {
        setTargetName(name);
    }
}
