package app.workflow;

/**
 * Exception carrying the array node and element involved in a failed operation.
 */
public class ReferenceNode extends WorkflowException {
    /**
     * Target array node; the constructor only accepts an ArrayNode here.
     */
    private final FlowElement targetNode;
    private final FlowElement sourceNode;

    /**
     * Constructs a new ReferenceNode with the specified target and source elements.
     *
     * @param targetNode The target array node
     * @param sourceNode The source element
     */
    public ReferenceNode(ArrayNode targetNode, FlowElement sourceNode) {
        // Built with no message; the nodes carry the detail.
        super();
        this.targetNode = targetNode;
        this.sourceNode = sourceNode;
    }

    /**
     * Retrieves the target node.
     *
     * @return The target node.
     */
    public FlowElement getTargetNode() {
        return targetNode;
    }
}
