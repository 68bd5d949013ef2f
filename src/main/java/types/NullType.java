package types;

import expr.NullValue;
import expr.Value;

/**
 * The type of the {@code null} literal.
 */
public final class NullType extends DataType {
    NullType() {
        super(TypeKind.NULL);
    }

    public Value getValueDescriptor() {
        return NullValue.NULL;
    }

    public int getSizeIn(TypeContext tc, boolean aligned) {
        return 0;
    }
}
