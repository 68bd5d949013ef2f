/*
 * Tree node that pairs an expression with an index and keeps a lazily created child list plus a
 * link back to its single parent. Equality compares only the index. toString prints the whole
 * subtree, one node per line as "[index] term", with each level indented two more spaces.
 */
package app.flow;

import expr.Expression;

import java.util.ArrayList;
import java.util.List;

class GraphNode2
{
  final Expression term;
  final int index;
  List children;
  GraphNode2 parent;

  GraphNode2(Expression e, int index)
  {
    this.term = e;
    this.index = index;
  }

  void addChild(GraphNode2 node2)
  {
    // The list is created on the first child, so a leaf keeps children null, and callers test for
    // null rather than for an empty list.
    if(children == null){
      children = new ArrayList(5);
    }
    children.add(node2);
    // Guarantee - once bound, not re-homed...
    assert node2.parent == null;
    node2.parent = this;
  }

  @Override
  public boolean equals(Object obj)
  {
    GraphNode2 rhs = (GraphNode2)obj;
    return index == rhs.index;
  }

  final GraphNode2 findChild(int index)
  {
    if(children != null){
      for(GraphNode2 n : (List<GraphNode2>)children){
        if(n.index == index){
          return n;
        }
      }
    }
    return null;
  }

  private void appendTree(StringBuilder sb, String indent)
  {
    sb.append(indent);
    appendLabel(sb);
    if(children != null){
      sb.append("\n");
      for(int i = 0; i < children.size(); ++i){
        ((GraphNode2)children.get(i)).appendTree(sb, "  " + indent);
        // A newline goes only between siblings, so the printed tree never ends with a newline.
        if(i != children.size() -1){
          sb.append("\n");
        }
      }
    }
  }

  private void appendLabel(StringBuilder sb)
  {
    sb.append("[").append(index).append("] ").append(term);
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder(1024);
    appendTree(builder, "");
    return builder.toString();
  }
}
