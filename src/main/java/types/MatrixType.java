package types;

/**
 * A two dimensional array of numbers.
 */
public final class MatrixType extends UnsizedType {
    MatrixType() {
        super(TypeKind.MATRIX);
    }
}
