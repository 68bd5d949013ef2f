package scheduler;

/**
 * A node taken off its region to be placed later, with the cycle it became ready in.
 */
final class PendingItem {
  final int cycle;

  final Node2 node;

  PendingItem(int cycle, Node2 node) {
    this.cycle = cycle;
    this.node = node;
  }

  @Override
  public String toString() {
    return cycle + ": " + node;
  }
}
