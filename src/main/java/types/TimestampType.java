package types;

import expr.LongLiteral;
import expr.Value;

/**
 * A point in time, held as a 64 bit count.
 */
public final class TimestampType extends DataType {
    TimestampType() {
        super(TypeKind.TIMESTAMP);
    }

    public Value getValueDescriptor() {
        return LongLiteral.ofType(0L, this);
    }

    public int getSizeIn(TypeContext tc, boolean aligned) {
        return 8;
    }
}
