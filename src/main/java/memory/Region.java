package memory;

/**
 * The register regions of the appliance. GLOBAL, INPUT and OUTPUT share the 12-bit operand address
 * space; INDEX is the separate file of index registers.
 */
public enum Region {
  GLOBAL(0x000, 0x800),
  INPUT(0x800, 0x400),
  OUTPUT(0xC00, 0x400),
  INDEX(0, 64);

  private final int offset;
  private final int size;

  Region(int offset, int size) {
    this.offset = offset;
    this.size = size;
  }

  /** The first address of the region. */
  public int offset() {
    return offset;
  }

  /** The number of registers in the region. */
  public int size() {
    return size;
  }
}
