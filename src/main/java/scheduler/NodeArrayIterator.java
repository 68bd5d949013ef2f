package scheduler;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the nodes of a {@link NodeArray} in identifier order, skipping empty slots.
 */
final class NodeArrayIterator implements Iterator {
  private final NodeArray array;

  private int next;

  NodeArrayIterator(NodeArray array) {
    this.array = array;
    advance(0);
  }

  private void advance(int from) {
    next = from;
    while (next < array.getLimit() && array.get(next) == null) {
      next++;
    }
  }

  @Override
  public boolean hasNext() {
    return next < array.getLimit();
  }

  @Override
  public Object next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    Node2 result = array.get(next);
    advance(next + 1);
    return result;
  }
}
