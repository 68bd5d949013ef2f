package types;

import expr.Value;

/**
 * A type whose values are not laid out in memory: it has no value descriptor and takes no space.
 */
abstract class UnsizedType extends DataType {
    UnsizedType(TypeKind kind) {
        super(kind);
    }

    public Value getValueDescriptor() {
        return null;
    }

    public int getSizeIn(TypeContext tc, boolean aligned) {
        return 0;
    }
}
