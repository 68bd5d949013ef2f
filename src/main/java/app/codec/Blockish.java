package app.codec;

import marketdata.MdEntryField;

/**
 * The order-book field a decoded word feeds: the field in bits 0-3 and the word of the book
 * entry in bits 4-7.
 */
final class Blockish {
    static final Blockish NOP = new Blockish(0);

    final int code;

    private Blockish(int code) {
        this.code = code;
    }

    /**
     * @param field the order-book field
     * @param offset first word of the field in the book entry
     * @param word word of the field
     */
    static Blockish of(MdEntryField field, int offset, int word) {
        if (field == null || field == MdEntryField.UNDEFINED)
            return NOP;
        return new Blockish(field.ordinal() & 0xf | ((offset + word) & 0xf) << 4);
    }
}
