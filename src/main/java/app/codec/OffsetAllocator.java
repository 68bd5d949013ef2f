package app.codec;

/**
 * Hands out consecutive offsets, starting at 1, below a fixed upper bound.
 */

class OffsetAllocator {

    long offset = 1;

    public long allocate(long size) {

        assert offset < 0x2000000L;

        // From fresh, allocate(4) twice returns 1, then 5. Offset 0 is never returned.
        long start = offset;

        offset += size;

        assert offset <= 0x2000000L;

        return start;
    }
}
