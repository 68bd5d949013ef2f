package bits;

/**
 * A two-dimensional bit set: a row of {@link IntSet}s, one per row index, created on first use.
 */
public class NodeSet {

  private final IntSet[] rows;
  private final int columns;

  /** Creates an empty set of {@code rows} rows, each sized for {@code columns} members. */
  public NodeSet(int rows, int columns) {
    this.rows = new IntSet[rows];
    this.columns = columns;
  }

  /** Adds {@code column} to row {@code row}; returns whether it was not yet a member. */
  public boolean add(int row, int column) {
    return get(row).add(column);
  }

  /** Returns whether row {@code row} holds {@code column}. */
  public boolean contains(int row, int column) {
    return rows[row] != null && rows[row].contains(column);
  }

  /** Returns row {@code row}. */
  public IntSet get(int row) {
    if (rows[row] == null) {
      rows[row] = new IntSet(columns);
    }
    return rows[row];
  }

  /** Returns the first non-empty row at or after {@code from}, or -1 if there is none. */
  public int nextSetBit(int from) {
    for (int i = Math.max(from, 0); i < rows.length; i++) {
      if (rows[i] != null && !rows[i].isEmpty()) {
        return i;
      }
    }
    return -1;
  }

  /** Returns whether every row is empty. */
  public boolean isEmpty() {
    return nextSetBit(0) < 0;
  }

  /** Adds all members of {@code other}, row by row; returns whether this set changed. */
  public boolean addAll(NodeSet other) {
    boolean changed = false;
    for (int i = other.nextSetBit(0); i >= 0; i = other.nextSetBit(i + 1)) {
      changed |= get(i).addAll(other.rows[i]);
    }
    return changed;
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder("{");
    for (int i = nextSetBit(0); i >= 0; i = nextSetBit(i + 1)) {
      if (buf.length() > 1) {
        buf.append(", ");
      }
      buf.append(i).append('=').append(rows[i]);
    }
    return buf.append('}').toString();
  }
}
