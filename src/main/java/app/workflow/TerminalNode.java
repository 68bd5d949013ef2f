/*
 * Flow item type that predicate nodes accept as a branch.
 */
package app.workflow;

public interface TerminalNode extends FlowItem
{
}
