package memory;

/**
 * The {@link BlockAllocator} of a region: globals and constants grow from the low end, the
 * temporaries of each program are placed from the high end down ({@link AlignedAllocator}).
 */
public class BidirectionalAllocator implements BlockAllocator {

  private final Region region;
  private int low;

  public BidirectionalAllocator(Region region) {
    this.region = region;
    this.low = region.offset();
  }

  @Override
  public int allocateLow(int size) {
    int address = low;
    low += size;
    return address;
  }

  @Override
  public int lowUsedEnd() {
    return low;
  }

  @Override
  public int remaining() {
    return region.offset() + region.size() - low;
  }

  @Override
  public Region region() {
    return region;
  }
}
