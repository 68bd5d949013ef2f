/*
 * Marker combining the linked flow node and body holder types.
 */
package app.workflow;

public interface Node2 extends LinkedFlowNode, BodyHolder
{
}
