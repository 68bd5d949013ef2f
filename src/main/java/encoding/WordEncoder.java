package encoding;

import alloc.Access;
import alloc.AllocationException;

/**
 * Encodes the instructions placed in a resource table into 64-bit microcode words, one per cycle.
 */
public interface WordEncoder {
    long[] encodeAll(Access access) throws AllocationException;
}
