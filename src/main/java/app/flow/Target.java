/*
 * Receives emitted flow nodes; getList gives the backing GraphNode, or null.
 */
package app.flow;

public abstract class Target {

  protected Target() {}

  abstract void add(FlowNode j);

  GraphNode getList() {
    return null;
  }
}
