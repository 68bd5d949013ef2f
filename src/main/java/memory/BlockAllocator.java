package memory;

/**
 * Hands out registers of a region from both ends; the part between is left to the temporaries of
 * the programs.
 */
public interface BlockAllocator {
  /** Takes {@code size} registers from the low end and returns the first one's address. */
  int allocateLow(int size);

  /** Takes {@code size} registers from the high end and returns the first one's address. */
  int allocateHigh(int size);

  /** The address after the low part. */
  int lowUsedEnd();

  /** The number of registers between the two parts; negative once they overlap. */
  int remaining();

  /** The region allocated from. */
  Region region();

  /** Same as {@link #remaining()}: the room the temporaries of a program may take. */
  default int getDepth() {
    return remaining();
  }

  /** Same as {@link #region()}. */
  default Region getLocation() {
    return region();
  }
}
