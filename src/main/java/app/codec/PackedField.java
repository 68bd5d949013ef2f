/*
 * Describes one field inside a packed word and packs it into 11 bits: bit 10 is set for
 * non-padding fields, the byte index goes in bits 8-9, the word index in 5-7, the sign flag in bit
 * 4 and the bit count in 0-3.
 */
package app.codec;

public class PackedField {
    final int byteIndex, bitCount;

    final boolean negative;

    final int wordIndex;

    final boolean padding;

    PackedField(int byteIndex, int bitCount, boolean negative, int wordIndex, boolean padding) {
        this.byteIndex = byteIndex;
        this.bitCount = bitCount;
        this.negative = negative;
        this.wordIndex = wordIndex;
        this.padding = padding;
    }

    int pack() {
        int tmp = (wordIndex & 0x7) << 5;
        int tmp1 = ((negative ? 1 : 0) & 1) << 4;
        return (((padding ? 0 : 1) & 1) << 10)
                | ((byteIndex & 0x3) << 8)
                | tmp
                | (tmp1 | (bitCount & 0xf));
    }
}
