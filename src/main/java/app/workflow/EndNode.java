/*
 * Parent-linked container node returned by FlowHost.createFlowNode; it declares no members.
 */
package app.workflow;

public interface EndNode extends LinkedFlowNode {
}
