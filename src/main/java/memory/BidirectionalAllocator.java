package memory;

/**
 * The {@link BlockAllocator} of a region: the globals of the host and its programs are taken from
 * the high end, constants and variables from the low end; the temporaries of each program are placed
 * between, from the top down ({@link AlignedAllocator}).
 */
public class BidirectionalAllocator implements BlockAllocator {

  private final Region region;
  private int low;
  private int high;

  public BidirectionalAllocator(Region region) {
    this.region = region;
    this.low = region.offset();
    this.high = region.offset() + region.size();
  }

  @Override
  public int allocateLow(int size) {
    int address = low;
    low += size;
    return address;
  }

  @Override
  public int allocateHigh(int size) {
    high -= size;
    return high;
  }

  @Override
  public int lowUsedEnd() {
    return low;
  }

  @Override
  public int remaining() {
    return high - low;
  }

  @Override
  public Region region() {
    return region;
  }
}
