package fix;

import fix.dictionary.FieldType;

/**
 * Standard header fields every session message carries, with the type of their value.
 */
public enum HeaderField {
    MSG_SEQ_NUM(FieldType.SEQ_NUM),
    SENDING_TIME(FieldType.UTC_TIMESTAMP);

    private final FieldType type;

    HeaderField(FieldType type) {
        this.type = type;
    }

    /** The maximal length of the field's text. */
    public int getLength() {
        return type.maxLength();
    }
}
