package types;

/**
 * The type of an expression whose type is not yet known.
 */
public final class UndefinedType extends UnsizedType {
    UndefinedType() {
        super(TypeKind.UNDEFINED);
    }
}
