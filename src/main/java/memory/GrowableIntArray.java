package memory;

import java.util.Arrays;

/**
 * A {@link SlotTable} kept in an int array that grows as ids are set.
 */
public class GrowableIntArray implements SlotTable {

  private int[] values;

  public GrowableIntArray() {
    values = new int[16];
    Arrays.fill(values, -1);
  }

  /** Creates a table holding the addresses of {@code other}. */
  public GrowableIntArray(SlotTable other) {
    values = other.values().clone();
  }

  @Override
  public int get(int id) {
    return id < values.length ? values[id] : -1;
  }

  @Override
  public void set(int id, int address) {
    if (id >= values.length) {
      int old = values.length;
      values = Arrays.copyOf(values, Math.max(old * 2, id + 1));
      Arrays.fill(values, old, values.length, -1);
    }
    values[id] = address;
  }

  @Override
  public int[] values() {
    return values;
  }
}
