package memory;

import alloc.AllocationException;

/**
 * Hands out aligned runs of registers from a range and takes them back.
 */
public abstract class Allocator {

  private final Region region;
  private final int start;
  private final boolean[] taken;
  private final boolean topDown;
  private int used;

  /**
   * @param region  the region reported when the range is full
   * @param start   first address of the range
   * @param size    number of registers in the range
   * @param topDown whether runs are taken from the top of the range down
   */
  protected Allocator(Region region, int start, int size, boolean topDown) {
    this.region = region;
    this.start = start;
    this.taken = new boolean[Math.max(size, 0)];
    this.topDown = topDown;
  }

  /**
   * Takes {@code size} registers whose first address is a multiple of {@code align}.
   *
   * @return the first address
   * @throws AllocationException if the range has no such free run
   */
  public int allocate(int size, int align) throws AllocationException {
    int step = Math.max(align, 1);
    int first = (start + step - 1) / step * step;
    int last = (start + taken.length - size) / step * step;
    if (topDown) {
      for (int address = last; address >= first; address -= step) {
        if (isFree(address, size)) {
          return take(address, size);
        }
      }
    } else {
      for (int address = first; address <= last; address += step) {
        if (isFree(address, size)) {
          return take(address, size);
        }
      }
    }
    throw new AllocationException(region);
  }

  /** Gives back the {@code size} registers from {@code address}. */
  public void free(int address, int size) {
    for (int i = address - start; i < address - start + size; i++) {
      assert taken[i];
      taken[i] = false;
    }
  }

  /** The most registers counted from the allocating end that were in use at once. */
  public int used() {
    return used;
  }

  private boolean isFree(int address, int size) {
    for (int i = address - start; i < address - start + size; i++) {
      if (taken[i]) {
        return false;
      }
    }
    return true;
  }

  private int take(int address, int size) {
    for (int i = address - start; i < address - start + size; i++) {
      taken[i] = true;
    }
    int extent = topDown ? start + taken.length - address : address + size - start;
    used = Math.max(used, extent);
    return address;
  }
}
