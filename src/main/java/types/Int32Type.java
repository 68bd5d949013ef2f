/*
 * The int32 type holds one zero LongLiteral as its descriptor, made at construction, and getSizeIn
 * returns 4 whatever the context.
 */
package types;

import expr.LongLiteral;
import expr.Value;

/**
 * An integer type having precision of {@code Integer}.
 */
public final class Int32Type extends DataType {
    private final LongLiteral value;

    Int32Type() {
        super(TypeKind.INT32);
        value = LongLiteral.ofType(0L, this);
    }

    public Value getValueDescriptor() {
        return value;
    }

    public int getSizeIn(TypeContext tc, boolean aligned) {
        return 4;
    }
}
