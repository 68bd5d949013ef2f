/*
 * FlowItem subtype returned by FlowHost.findProperty, with its own FlowVisitor enter and leave.
 */
package app.workflow;

public interface FlowItemNode extends FlowItem {
}
