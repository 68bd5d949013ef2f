package app.workflow;

/**
 * Data port whose two endpoints are set by node and by port name. The begin and end setters are
 * aliases for the from and to setters.
 */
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

    /** Sets the source node, as {@link #setFromNode(FlowElement)}. */
    default void setBegin(FlowElement node) {
        // The begin setters write the source side and the end setters write the target side; the
        // node and port are set independently.
        setFromNode(node);
    }

    /** Sets the source port, as {@link #setFromPort(String)}. */
    default void setBeginName(String portId) {
        setFromPort(portId);
    }

    /** Sets the target node, as {@link #setToNode(FlowElement)}. */
    default void setEnd(FlowElement node) {
        setToNode(node);
    }

    /** Sets the target port, as {@link #setToPort(String)}. */
    default void setEndName(String portId) {
        setToPort(portId);
    }
}
