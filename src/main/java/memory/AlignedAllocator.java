package memory;

/**
 * Places the temporaries of a program in the free part of the GLOBAL region, from its top down,
 * so that {@link #used()} is the room they need below the globals.
 */
public class AlignedAllocator extends Allocator {

  /**
   * @param start first free address
   * @param size  number of free registers
   */
  public AlignedAllocator(int start, int size) {
    super(Region.GLOBAL, start, size, true);
  }
}
