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

    /** Writes {@code value} as eight bytes at {@code offset}, least significant first. */
    public static void putLong(byte[] bytes, int offset, long value) {
        for (int i = 0; i < 8; i++)
            bytes[offset + i] = (byte) (value >>> (8 * i));
    }

    /** Bytes taken by one element of {@code bits} bits: whole bytes, rounded up to a power of two. */
    public static int elementSize(int bits) {
        int bytes = bitsToBytes(bits);
        return bytes <= 1 ? 1 : Integer.highestOneBit(bytes - 1) << 1;
    }

    /** Whole bytes needed for {@code bits} bits. */
    public static int bitsToBytes(int bits) {
        return (bits + 7) / 8;
    }
}
