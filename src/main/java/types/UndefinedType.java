package types;

import expr.Value;

/**
 * The type of an expression whose type is not yet known.
 */
public final class UndefinedType extends DataType {
    UndefinedType() {
        super(TypeKind.UNDEFINED);
    }

    public Value getValueDescriptor() {
        return null;
    }

    public int getSizeIn(TypeContext tc, boolean aligned) {
        return 0;
    }
}
