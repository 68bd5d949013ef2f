package app.workflow;

/**
 * Container node that maintains a link to its parent node.
 */
public interface LinkedFlowNode extends ParentLink, ContainerNode {
}
