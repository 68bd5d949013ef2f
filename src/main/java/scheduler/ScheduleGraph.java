package scheduler;

import java.util.ArrayList;
import java.util.List;

import app.flow.Instruction;

/**
 * Provides the scheduling graph responsible for capturing the dependency overlay for a block of
 * low-level instructions used during scheduling.
 */
final class ScheduleGraph {
  /**
   * Represents a list of disjoint scheduling regions that the basic block will be split into.
   */
  List regions;

  /**
   * Represents all nodes in the basic block.
   */
  NodeArray nodeIndex;

  /**
   * Constructs a new graph instance.
   */
  ScheduleGraph() {
    regions = new ArrayList();
    nodeIndex = new NodeArray();
  }

  /**
   * Returns the top region in the scheduling graph.
   */
  Region getRoot() {
    // The first region added, which scheduleBlock makes the root.
    return (Region) regions.get(0);
  }

  /**
   * Returns the number of regions in the graph.
   */
  int regionCount() {
    return regions.size();
  }

  /**
   * Returns the node corresponding to a given instruction.
   */
  Node2 getNode(Instruction inst) {
    // Null for an id with no node; an id beyond the slot array throws.
    return nodeIndex.get(inst.getId());
  }

  /**
   * Returns the node corresponding to the block that contains the given node.
   */
  Node2 getNodeFor(Node2 node) {
    // The block instruction must itself have a node.
    return getNode(node.inst.getBlock());
  }

  /**
   * Adds a new region to the graph.
   */
  Region addRegion(Region parent, boolean isTrueEdge) {
    // The index equals the list position at creation; prepareRegion keeps this true by removing
    // only trailing regions.
    Region result = new Region(parent, regionCount(), isTrueEdge);
    regions.add(result);

    if (parent != null) {
      if (isTrueEdge) {
        parent.trueChildren.add(result);
      } else {
        parent.falseChildren.add(result);
      }
    }

    return result;
  }

  /**
   * Adds a new node to the graph.
   */
  Node2 addNode(Instruction inst, int flags, int depth) {
    Node2 n = new Node2(inst, flags, depth);
    // order is the count before insertion, so nodes are numbered 0, 1, 2 in the order they are
    // added.
    n.order = nodeIndex.getCount();
    nodeIndex.put(n.inst.getId(), n);
    return n;
  }

  @Override
  public String toString() {
    return ScheduleFormatter.format(regions);
  }
}
