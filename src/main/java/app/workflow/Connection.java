package app.workflow;

public interface Connection extends DataPort {
    /**
     * Returns the source node of this connection.
     *
     * @return the source node
     */
    FlowElement getFromNode();

    /**
     * Returns the target node of this connection.
     *
     * @return the target node
     */
    FlowElement getToNode();

    /**
     * Sets the source node of this connection.
     *
     * @param node the new source node
     */
    void setFromNode(FlowElement node);

    /**
     * Sets the port identifier for the source endpoint of the connection.
     *
     * @param portId the port identifier
     */
    void setFromPort(String portId);

    /**
     * Sets the target node of this connection.
     *
     * @param node the new target node
     */
    void setToNode(FlowElement node);

    /**
     * Sets the port identifier for the target endpoint of the connection.
     *
     * @param id the port identifier
     */
    void setToPort(String id);
}
