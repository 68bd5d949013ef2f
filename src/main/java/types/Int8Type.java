/*
 * The int8 type holds one zero LongLiteral as its descriptor, made at construction, and getSizeIn
 * returns 1 whatever the context.
 */
package types;

import expr.LongLiteral;
import expr.Value;

/**
 * An integer type having precision of {@code Byte}.
 */
public final class Int8Type extends DataType {
    private final LongLiteral value;

    Int8Type() {
        super(TypeKind.INT08);
        value = LongLiteral.ofType(0L, this);
    }

    public Value getValueDescriptor() {
        return value;
    }

    public int getSizeIn(TypeContext tc, boolean aligned) {
        return 1;
    }
}
