/*
 * Combines up to four PackedFields and the word's metadata into one long, with the four 11-bit
 * field slots in the middle.
 */
package app.codec;

public class PackedWord {

    final PackedField fields[];

    final int count;

    final int wordCount;

    private static final boolean assertionsOff = !IndexBuilder.class.desiredAssertionStatus();

    PackedWord(int count, int wordCount, PackedField fields[]) {
        this.count = count;
        this.wordCount = wordCount;
        this.fields = fields;
    }

    long encode(boolean last) {

        long value = 0;

        // Pack
        if (!assertionsOff)
            if (fields.length != 4)
                throw new AssertionError();
        // Slot idx sits at bit 11*idx, and the 44-bit block is then shifted to start at bit 5;
        // empty slots stay zero.
        for (int idx = 0; idx < fields.length; ++idx)
            if (fields[idx] != null)
                value |= ((long) fields[idx].pack() & 0x7ffL) << (11 * idx);

        // The bit count goes in bits 1-4, the word count in bits 49-54 and the last-word flag in
        // bit 0.
        long v = ((long) count & 0xf) << 1;
        long k = (((long) wordCount & 0x3fL) << 49);
        long j = ((last ? 1 : 0) & 0x1);

        return (k | (value & 0xfffffffffffL) << 5 | v | j);
    }
}
