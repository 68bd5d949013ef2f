package app.codec;

/**
 * An input field of a message and where its bits go in the output tuple.
 */
class PlacedField {

    /** Byte offset of the field in the input message. */
    final int byteOffset;

    /** Width code of the input field. */
    final int widthCode;

    /** Bits taken in the output. */
    final int bits;

    /** Bit offset in the output tuple. */
    final int bitOffset;

    PlacedField(int byteOffset, int widthCode, int bits, int bitOffset) {
        this.byteOffset = byteOffset;
        this.widthCode = widthCode;
        this.bits = bits;
        this.bitOffset = bitOffset;
    }

    @Override
    public String toString() {
        return "byte_offset: 0x" + Integer.toHexString(byteOffset)
                + ", width: " + widthCode
                + ", bits: " + bits
                + ", bit_offset: 0x" + Integer.toHexString(bitOffset);
    }
}
