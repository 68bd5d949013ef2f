package types;

import expr.DecimalConstant;
import expr.Value;

/**
 * Monetary amounts: a 64 bit integer holding the amount in units of 10^-8.
 */
public final class MoneyType extends DecimalType {
    /** Decimal digits after the point of every money value. */
    static final int MONEY_SCALE = 8;

    MoneyType() {
        super(TypeKind.MONEY, MONEY_SCALE);
    }

    public Value getValueDescriptor() {
        return DecimalConstant.fromLong(0L, this);
    }
}
