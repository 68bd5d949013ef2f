package app.codec;

import types.DataType;

/**
 * What a FAST decoder instruction decodes into a slot.
 */
enum NodeKind {
    NOP(0),
    UINT32(1),
    INT32(2),
    UINT64(3),
    INT64(4),
    DECIMAL(5),
    ASCII(6),
    UNICODE(7),
    /** The length of a sequence. */
    COUNT(8),
    /** An optional field that is absent: its slot gets the null value. */
    ABSENT(9);

    final int code;

    NodeKind(int code) {
        this.code = code;
    }

    static NodeKind of(layout.ScalarFieldInfo field, DataType type, boolean absent) {
        if (absent)
            return ABSENT;
        if (type.isStream())
            return COUNT;
        switch (field.getType().getKind()) {
            case UINT32:
                return UINT32;
            case INT32:
                return INT32;
            case UINT64:
                return UINT64;
            case INT64:
                return INT64;
            case DECIMAL:
                return DECIMAL;
            case UNICODE_STRING:
                return UNICODE;
            default:
                return ASCII;
        }
    }
}
