/*
 * Container node with a parent link and a body expression, adding no members.
 */
package app.workflow;

public interface BodyNode extends LinkedFlowNode, BodyHolder {
}
