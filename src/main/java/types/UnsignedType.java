package types;

import expr.LongLiteral;
import expr.Value;

/**
 * An unsigned integer type of 1, 2, 4 or 8 bytes.
 */
public final class UnsignedType extends DataType {
    private final int bytes;

    UnsignedType(TypeKind kind, int bytes) {
        super(kind);
        this.bytes = bytes;
    }

    public Value getValueDescriptor() {
        return LongLiteral.ofType(0L, this);
    }

    public int getSizeIn(TypeContext tc, boolean aligned) {
        return bytes;
    }
}
