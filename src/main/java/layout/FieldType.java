package layout;

/**
 * The encodings of template fields. A type is its own kind.
 */
public enum FieldType {
    ASCII_STRING("string"),
    UNICODE_STRING("unicode"),
    BYTE_VECTOR("byteVector"),
    DECIMAL("decimal"),
    INT32("int32"),
    UINT32("uInt32"),
    INT64("int64"),
    UINT64("uInt64");

    private final String name;

    FieldType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public FieldType getKind() {
        return this;
    }

    public FieldType getEncoding() {
        return this;
    }
}
