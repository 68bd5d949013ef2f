package types;

/**
 * A one dimensional array of numbers.
 */
public final class VectorType extends UnsizedType {
    VectorType() {
        super(TypeKind.VECTOR);
    }
}
