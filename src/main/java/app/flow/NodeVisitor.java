/*
 * Base for node visitors: accept must be implemented, and visit does nothing unless overridden.
 */
package app.flow;

abstract class NodeVisitor
{
  abstract boolean accept(FlowNode fn);
  void visit(FlowNode fn)
  {
  }
}
