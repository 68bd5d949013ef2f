package app.workflow;

/**
 * Container node with a body expression that joins a source node and a target node, each with a
 * port name.
 */
public interface DataPort extends BodyHolder, ContainerNode {
    /**
     * Retrieves the source node associated with this element.
     *
     * @return the source node as a FlowElement object
     */
    FlowElement getSourceNode();

    /**
     * The name of the port used on the source node.
     *
     * @return the port name
     */
    String getPortName();

    /**
     * Returns the target node associated with this element.
     *
     * @return a FlowElement representing the target node
     */
    FlowElement getTargetNode();

    /**
     * Returns the name of the target.
     *
     * @return the name of the target as a String
     */
    String getTargetName();
}
