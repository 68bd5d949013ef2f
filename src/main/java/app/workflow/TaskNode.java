package app.workflow;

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
}
