package types;

import expr.Value;

/**
 * A type that matches any other type.
 */
public final class AnyType extends DataType {
    AnyType() {
        super(TypeKind.ANY);
    }

    public Value getValueDescriptor() {
        return null;
    }

    public int getSizeIn(TypeContext tc, boolean aligned) {
        return 0;
    }
}
