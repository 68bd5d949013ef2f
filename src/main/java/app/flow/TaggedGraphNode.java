package app.flow;

import expr.Expression;

/**
 * GraphNode for a ColumnRef2 term.
 */
class TaggedGraphNode extends GraphNode2
{
  TaggedGraphNode(final Expression e, final int index)
  {
    super(e, index);
  }

  /**
   * Children go to this node's parent instead, which must already be set.
   */
  @Override
  void addChild(final GraphNode2 node2)
  {
    // Instead of adding the child node to the node, add the child node
    // to the parent node.
    parent.addChild(node2);
  }
}
