package types;

/**
 * The type of statements and functions without a value.
 */
public final class VoidType extends UnsizedType {
    VoidType() {
        super(TypeKind.VOID);
    }
}
