package types;

import expr.Value;

/**
 * A two dimensional array of numbers.
 */
public final class MatrixType extends DataType {
    MatrixType() {
        super(TypeKind.MATRIX);
    }

    public Value getValueDescriptor() {
        return null;
    }

    public int getSizeIn(TypeContext tc, boolean aligned) {
        return 0;
    }
}
