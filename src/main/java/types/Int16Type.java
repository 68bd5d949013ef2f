/*
 * The int16 type holds one zero LongLiteral as its descriptor, made at construction, and getSizeIn
 * returns 2 whatever the context.
 */
package types;

import expr.LongLiteral;
import expr.Value;

/**
 * An integer type having precision of {@code Short}.
 */
public final class Int16Type extends DataType {
    private final LongLiteral value;

    Int16Type() {
        super(TypeKind.INT16);
        value = LongLiteral.ofType(0L, this);
    }

    public Value getValueDescriptor() {
        return value;
    }

    public int getSizeIn(TypeContext tc, boolean aligned) {
        return 2;
    }
}
