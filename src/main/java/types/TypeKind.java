/*
 * Kinds of data type, each with a lower-case name and an int of flag bits. The checks used by
 * DataType test fixed masks with hasFlag, so ANY, whose flags are -1, passes every one of them.
 */
package types;

public enum TypeKind {
    UNDEFINED(0),
    ADAPTER(2),
    ANY(-1),
    ARRAY(6),
    STRING(6),
    CHARACTER(25),
    BOOLEAN(1),
    ENUM(512),
    FLOAT32(73),
    FLOAT64(73),
    MONEY(265),
    INT08(25),
    INT16(25),
    INT32(25),
    INT64(25),
    UINT08(153),
    UINT16(153),
    UINT32(153),
    UINT64(153),
    TIMESTAMP(25),
    NULL(1),
    STREAM(2),
    TUPLE(2),
    COLLECTION(2),
    MATRIX(34),
    VECTOR(34),
    UNION(2),
    VOID(1);

    private final String lowerName;

    private final int flags;

    TypeKind(int flags) {
        // Computed once per constant, e.g. UINT08 gives "uint08".
        this.lowerName = name().toLowerCase();
        this.flags = flags;
    }

    String getName() {
        return lowerName;
    }

    // true only when every bit of the mask is set
    private boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }

    boolean isValueType() {
        return hasFlag(6);
    }

    boolean isComposite() {
        return hasFlag(2);
    }

    boolean isFloat() {
        // FLOAT32 and FLOAT64 (73) pass, but MONEY (265) and UINT kinds (153) lack one of the
        // mask's bits.
        return hasFlag(73);
    }

    boolean isInteger() {
        // UINT32 (153) holds all of 25's bits and passes, while FLOAT32 (73) lacks the 16 bit.
        return hasFlag(25);
    }

    boolean isScalar() {
        return hasFlag(1);
    }

    boolean isSpecial() {
        return hasFlag(9);
    }
}
