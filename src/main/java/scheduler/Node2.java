package scheduler;

import app.compile.AbstractInstruction;

import app.flow.DependencyTable;
import app.flow.Instruction;
import app.flow.Ordered;

import bits.IntSet;

/**
 * Encapsulates an instruction used in the scheduling graph.
 */
public final class Node2 implements Ordered {
  /**
   * The region this node is assigned to.
   */
  Region region;

  /**
   * Descendants dependent on the node's computed output.
   */
  DependencyTable dependents;

  /** The instruction being represented. */
  public final Instruction inst;

  /** Bitmask of instruction categories. */
  final int flags;

  /**
   * Depth given when the node was created; compared after the height when picking the next node
   * to schedule.
   */
  int depth;

  /**
   * Longest latency path to dependents in the same region, computed before scheduling starts.
   */
  int height;

  /**
   * Position in which the node was added to the graph.
   */
  int order;

  /**
   * Constructs a new node instance.
   */
  Node2(Instruction inst, int flags, int depth) {
    this.inst = inst;
    this.depth = depth;
    // Zero marks the height as not yet computed by computeHeight.
    this.height = 0;
    this.flags = flags;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Node2)) {
      return false;
    }

    Node2 node = (Node2) obj;

    // Identity is the instruction id, matching hashCode; Region.removeNode relies on this.
    return getId() == node.getId();
  }

  @Override
  public int getId() {
    return inst.getId();
  }

  IntSet getEarliestCycle() {
    return inst.getEarliest();
  }

  IntSet getLatestCycle() {
    return inst.getLatest();
  }

  public AbstractInstruction getInfo() {
    return (AbstractInstruction) inst.getPayload();
  }

  public int getLatency() {
    return getInfo().getCycles();
  }

  @Override
  public int hashCode() {
    return getId();
  }

  /**
   * Returns whether this node is dependent on non-node state, making the node position relative
   * other nodes.
   */
  boolean isFixed() {
    // A non-null but empty dependents table also counts as fixed.
    return dependents != null || isBarrier();
  }

  /**
   * Tests whether this node was added to the graph before the given node.
   */
  boolean isOrderedBefore(Node2 other) {
    // order is the node count at insertion, so this reflects insertion sequence, not instruction
    // id.
    return order < other.order;
  }

  /**
   * Returns whether the instruction is a branch or entry instruction.
   */
  boolean isPinned() {
    // 0x21 is the entry bit (1) plus the branch bit (0x20).
    return (flags & 0x21) != 0;
  }

  /**
   * Returns whether the node is scheduling barrier.
   */
  boolean isBarrier() {
    // 0x29 adds the anchor bit (8) to the pinned bits, so every pinned node and every anchor is a
    // barrier.
    return (flags & 0x29) != 0;
  }

  /**
   * Returns whether the node represents an enclosing block.
   */
  boolean isEntry() {
    return (flags & 1) != 0;
  }

  /**
   * Returns whether the node is an anchor instruction.
   */
  public boolean isSpecial() {
    return (flags & 8) != 0;
  }

  /**
   * Returns whether an instruction has side effects.
   */
  boolean hasSideEffects() {
    return getInfo().hasSideEffects();
  }

  boolean isOutput() {
    // Bit 4 is included, so every anti node is also an output node.
    return (flags & 6) != 0;
  }

  boolean isAnti() {
    return (flags & 4) != 0;
  }

  public boolean isBranch() {
    return (flags & 0x20) != 0;
  }

  /**
   * Removes the node from the scheduling graph.
   */
  void release() {
    // Throws IndexOutOfBoundsException if the node is no longer in its region, so a node can be
    // released only once.
    region.removeNode(this);
  }

  /**
   * Assigns the scheduled cycle to a node representing a branch or entry instruction.
   */
  void setCycle(int cycle) {
    assert isPinned();
    AbstractInstruction node = getInfo();
    node.setCycle(cycle);
  }

  @Override
  public String toString() {
    return inst.toString();
  }
}
