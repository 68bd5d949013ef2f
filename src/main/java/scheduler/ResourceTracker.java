package scheduler;

import java.util.Arrays;

/**
 * Tracks, per node, the predecessors not yet placed and the earliest cycle the placed ones allow.
 * A node is free in a cycle once all its predecessors are placed and the cycle is not earlier
 * than their results allow.
 */
final class ResourceTracker {
  /** Predecessors not yet placed, by node id. */
  private final int[] waiting;

  /** Earliest cycle, by node id. */
  private final int[] earliest;

  ResourceTracker(int limit) {
    this.waiting = new int[limit];
    this.earliest = new int[limit];
  }

  /** Adds a predecessor to wait for to the given node. */
  void add(Node2 node) {
    waiting[node.getId()]++;
  }

  /** Marks a predecessor of the node placed; the node may not start before the given cycle. */
  void release(Node2 node, int cycle) {
    int id = node.getId();
    assert waiting[id] > 0 : node;
    waiting[id]--;
    earliest[id] = Math.max(earliest[id], cycle);
  }

  /** Returns the earliest cycle the placed predecessors of the node allow. */
  int earliestFree(Node2 node) {
    return earliest[node.getId()];
  }

  /** Returns whether the node may be placed in the given cycle. */
  boolean isFree(int cycle, Node2 node) {
    int id = node.getId();
    return waiting[id] == 0 && cycle >= earliest[id];
  }

  @Override
  public String toString() {
    return Arrays.toString(waiting) + " " + Arrays.toString(earliest);
  }
}
