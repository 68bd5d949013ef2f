package types;

/**
 * A type that matches any other type.
 */
public final class AnyType extends UnsizedType {
    AnyType() {
        super(TypeKind.ANY);
    }
}
