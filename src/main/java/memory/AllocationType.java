package memory;

/**
 * The kinds of register a {@link FreeListAllocator} hands out.
 */
public enum AllocationType {
  INDEX(Region.INDEX);

  private final Region region;

  AllocationType(Region region) {
    this.region = region;
  }

  /** The region the registers are taken from. */
  public Region region() {
    return region;
  }
}
