/*
 * The int64 type holds one zero LongLiteral as its descriptor, made at construction, and getSizeIn
 * returns 8 whatever the context.
 */
package types;

import expr.LongLiteral;
import expr.Value;

/**
 * An integer type having precision of {@code Long}.
 */
public final class Int64Type extends DataType {
    private final LongLiteral value;

    Int64Type() {
        super(TypeKind.INT64);
        value = LongLiteral.ofType(0L, this);
    }

    public Value getValueDescriptor() {
        return value;
    }

    public int getSizeIn(TypeContext tc, boolean aligned) {
        return 8;
    }
}
