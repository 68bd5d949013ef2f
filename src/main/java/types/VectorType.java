package types;

import expr.Value;

/**
 * A one dimensional array of numbers.
 */
public final class VectorType extends DataType {
    VectorType() {
        super(TypeKind.VECTOR);
    }

    public Value getValueDescriptor() {
        return null;
    }

    public int getSizeIn(TypeContext tc, boolean aligned) {
        return 0;
    }
}
