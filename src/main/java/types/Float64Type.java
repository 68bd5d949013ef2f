/*
 * The float64 type: its descriptor is a zero NumericConstant made once, and getSizeIn is 8
 * regardless of arguments.
 */
package types;

import expr.NumericConstant;
import expr.Value;

public final class Float64Type extends DataType {
    private final NumericConstant value;

    Float64Type() {
        super(TypeKind.FLOAT64);
        value = NumericConstant.of(0.0d, this);
    }

    public Value getValueDescriptor() {
        return value;
    }

    @Override
    public int getSizeIn(TypeContext tc, boolean aligned) {
        return 8;
    }
}
