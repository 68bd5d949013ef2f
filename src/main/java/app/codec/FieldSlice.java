package app.codec;

/**
 * A run of bits of an output word: a field's bits, or padding.
 */
class FieldSlice {

    final boolean padding;

    /** Width code of the input field (8: bytes). */
    final int width;

    final int bits;

    /** Byte offset of the input field. */
    final int byteOffset;

    /** Bit offset within the output byte. */
    final int wordOffset;

    FieldSlice(boolean padding, int width, int bits, int byteOffset, int wordOffset) {
        this.padding = padding;
        this.width = width;
        this.bits = bits;
        this.byteOffset = byteOffset;
        this.wordOffset = wordOffset;
    }

    @Override
    public String toString() {
        return (padding ? "pad " : "") + bits + "b @" + byteOffset + "." + wordOffset + " w" + width;
    }
}
