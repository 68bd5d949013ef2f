package memory;

/**
 * Hands out the registers of a whole region, lowest first.
 */
public class FreeListAllocator extends Allocator {

  public FreeListAllocator(AllocationType type) {
    super(type.region(), type.region().offset(), type.region().size(), false);
  }
}
