package util;

/**
 * Receives arrays of ints.
 */
public interface IntArraySink {
    void put(int[] values);
}
