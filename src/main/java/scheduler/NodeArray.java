package scheduler;

import java.util.Iterator;

/**
 * An {@link java.util.Iterable} resizable array of graph nodes, keyed by instruction identifier.
 */
final class NodeArray implements Iterable {
  /**
   * Array of nodes indexed by instruction identifier.
   */
  Node2[] slots;

  /**
   * Largest index plus one.
   */
  int limit;

  /**
   * Number of entries in the array.
   */
  int count;

  NodeArray() {
    this.slots = new Node2[10];
  }

  Node2 get(int index) {
    return slots[index];
  }

  int getCount() {
    return count;
  }

  int getLimit() {
    return limit;
  }

  @Override
  public Iterator iterator() {
    return new NodeArrayIterator(this);
  }

  void put(int index, Node2 node) {
    if (index >= slots.length) {
      // Grows to index plus 10, not by doubling; for example, putting index 25 into 10 slots gives
      // 35.
      Node2[] newSlots = new Node2[index + 10];
      System.arraycopy(slots, 0, newSlots, 0, slots.length);
      slots = newSlots;
    }

    // Each index may be filled only once.
    assert slots[index] == null;
    slots[index] = node;
    // limit equals count only when the indices have no gaps.
    limit = Math.max(limit, index + 1);
    count++;
  }
}
