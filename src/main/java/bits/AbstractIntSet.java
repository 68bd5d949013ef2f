package bits;

/**
 * Common base of the bit sets handed to the dataflow callbacks.
 */
public abstract class AbstractIntSet {

  /** Returns whether {@code index} is in the set. */
  public abstract boolean contains(int index);

  /** Returns the first member at or after {@code from}, or -1 if there is none. */
  public abstract int nextSetBit(int from);

  /** Returns the number of members. */
  public abstract int cardinality();

  /** Returns whether the set has no members. */
  public boolean isEmpty() {
    return nextSetBit(0) < 0;
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder("{");
    for (int i = nextSetBit(0); i >= 0; i = nextSetBit(i + 1)) {
      if (buf.length() > 1) {
        buf.append(", ");
      }
      buf.append(i);
    }
    return buf.append('}').toString();
  }
}
