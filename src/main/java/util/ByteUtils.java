package util;

public final class ByteUtils {

    private ByteUtils() {
    }

    /** Reads eight bytes at {@code offset}, least significant first. */
    public static long readLong(byte[] bytes, int offset) {
        long value = 0;
        for (int i = 7; i >= 0; i--)
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        return value;
    }
}
