/*
 * The float32 type: its descriptor is a zero NumericConstant made once, and getSizeIn is 4
 * regardless of arguments.
 */
package types;

import expr.NumericConstant;
import expr.Value;

public final class Float32Type extends DataType {
    private final NumericConstant value;

    Float32Type() {
        super(TypeKind.FLOAT32);
        value = NumericConstant.of(0.0, this);
    }

    public Value getValueDescriptor() {
        return value;
    }

    @Override
    public int getSizeIn(TypeContext tc, boolean aligned) {
        return 4;
    }
}
