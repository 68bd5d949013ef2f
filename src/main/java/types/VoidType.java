package types;

import expr.Value;

/**
 * The type of statements and functions without a value.
 */
public final class VoidType extends DataType {
    VoidType() {
        super(TypeKind.VOID);
    }

    public Value getValueDescriptor() {
        return null;
    }

    public int getSizeIn(TypeContext tc, boolean aligned) {
        return 0;
    }
}
