/*
 * Decodes an 80-byte license key into a chip authorization. decode reads six longs from bytes 0 to
 * 47, XORs each with its mask, verifies a byte-sum checksum held in the top 16 bits of the last
 * word, then builds the result from words 0 to 2. A length or checksum mismatch throws
 * IllegalArgumentException, which LicenseKey turns into an invalid key.
 */
package token;

import util.ByteUtils;

import java.util.Date;

public class CardKeyDecoder {
    private static final int[][] ROTATION_OFFSETS = new int[][] {
            { 0, 1, 62, 28, 27 },
            { 36, 44, 6, 55, 20 },
            { 3, 10, 43, 25, 39 },
            { 41, 45, 15, 21, 8 },
            { 18, 2, 61, 56, 14 }
    };

    private static final long[] ROUND_CONSTANTS = new long[] {
            0x0000000000000001L, 0x0000000000008082L, 0x800000000000808aL, 0x8000000080008000L, 0x000000000000808bL,
            0x0000000080000001L, 0x8000000080008081L, 0x8000000000008009L, 0x000000000000008aL, 0x0000000000000088L,
            0x0000000080008009L, 0x000000008000000aL, 0x000000008000808bL, 0x800000000000008bL, 0x8000000000008089L,
            0x8000000000008003L, 0x8000000000008002L, 0x8000000000000080L, 0x000000000000800aL, 0x800000008000000aL,
            0x8000000080008081L, 0x8000000000008080L, 0x0000000080000001L, 0x8000000080008008L
    };

    private static final long[] ROUND_MASKS = new long[] {
            0x0000000000000000L,
            0x0000000000000000L,
            0x0000000000000000L,
            0x0000000000000000L,
            0x0000000000000000L,
            0x0000000000000000L
    };

    public static ChipAuthorization decode(byte[] encoded) {
        long[] s = new long[6];
        if (encoded.length != 80)
            throw new IllegalArgumentException();
        for (int i = 0; i < s.length; i++)
            s[i] = ByteUtils.readLong(encoded, 8 * i);
        // Masking happens before the checksum, so the sum is taken over the unmasked words.
        for(int i = 0; i < 6; i++)
            s[i] ^= ROUND_MASKS[i];
        // the top 16 bits of the last word hold the byte sum of the preceding 46 bytes
        long checksum = 0;
        // t counts from the low byte of each word, so the last word contributes only its low six
        // bytes and its top two, which hold the checksum, are skipped.
        for (int i = 0; i < 6; i++)
            for (int t = 0; t < 8; t++)
                if (i != 5 || t < 6)
                    checksum += (s[i] >>> (8 * t)) & 0xFF;
        // The largest possible sum, 46 × 255 = 11730, fits in 16 bits, so shifting it left by 48
        // loses nothing.
        if ((checksum << 48) != (s[5] & 0xFFFF_0000_0000_0000L))
            throw new IllegalArgumentException();
        // Word 0 is divided by 1,000,000 to give Date milliseconds, so 1,000,000,000,000 becomes
        // 1,000,000 ms; word 2 is cut to its low 32 bits for the revision.
        return new ChipAuthorization(
                null,
                new Date(s[0] / 1000000L),
                s[1],
                null,
                (int) s[2]
        );
    }
}
