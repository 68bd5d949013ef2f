package scheduler;

import java.util.ArrayList;
import java.util.List;

import app.compile.AbstractInstruction;

import bits.IntSet;

/**
 * Represents a group of instructions weakly isolated from other instructions.
 */
final class Region implements RegionNode {

  /**
   * A distinct integer that identifies the region.
   */
  final int index;

  /**
   * List of nodes in the region.
   */
  final List nodes;

  /**
   * Parent region.
   */
  final Region parent;

  /**
   * Indicates which outgoing edge of the parent the region is attached to.
   */
  final boolean isTrueBranch;

  /**
   * List of child regions attached to the outgoing true edge.
   */
  final List trueChildren;

  /**
   * List of child regions attached to the outgoing false edge.
   */
  final List falseChildren;

  /**
   * Copy of the earliest-cycle set of the region's first node.
   */
  IntSet earliest;

  /**
   * Copy of the latest-cycle set of the region's last node, extended while scheduling.
   */
  IntSet latest;

  Region(Region parent, int index, boolean isTrueBranch) {
    this.nodes = new ArrayList();
    // These are initial capacities only; either list can grow.
    this.trueChildren = new ArrayList(1);
    this.falseChildren = new ArrayList(0);
    this.parent = parent;
    this.index = index;
    this.isTrueBranch = isTrueBranch;
  }

  /**
   * Adds a node to the region.
   */
  void addNode(Node2 node) {
    nodes.add(node);
    // The node points back only to the last region it was added to.
    node.region = this;
  }

  @Override
  public List getSuccessors() {
    // Successors are the false-edge children only; true-edge children come from getTrueChildren.
    return falseChildren;
  }

  @Override
  public int getIndex() {
    return index;
  }

  @Override
  public AbstractInstruction getInstruction(int index) {
    return ((Node2) nodes.get(index)).getInfo();
  }

  @Override
  public int size() {
    return nodes.size();
  }

  @Override
  public RegionNode getParent() {
    return parent;
  }

  @Override
  public List getTrueChildren() {
    return trueChildren;
  }

  /**
   * Returns whether this region is an ancestor of the given region.
   */
  boolean isAncestorOf(Region other) {
    // Strict ancestry: a region is not its own ancestor, and other must not be null.
    Region region = other;
    do {
      if (region.parent == this) {
        return true;
      }
      region = region.parent;
    } while (region != null);
    return false;
  }

  /**
   * Returns whether there are any nodes in a region.
   */
  boolean isEmpty() {
    return nodes.isEmpty();
  }

  void removeNode(Node2 node) {
    int index = nodes.indexOf(node);
    // Matching uses Node2.equals, so any node with the same instruction id is removed.
    nodes.remove(index);
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();

    if (nodes.isEmpty()) {
      buf.append("[ empty ]");
    } else {
      buf.append(nodes.get(0)); // first node

      for (int i = 1; i < nodes.size(); i++) {
        buf.append('\n');
        buf.append(nodes.get(i));
      }
    }

    return buf.toString();
  }
}
