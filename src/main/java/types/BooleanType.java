package types;

import expr.BoolLiteral;
import expr.Value;

/**
 * The boolean type.
 */
public final class BooleanType extends DataType {
    BooleanType() {
        super(TypeKind.BOOLEAN);
    }

    public Value getValueDescriptor() {
        return BoolLiteral.FALSE;
    }

    public int getSizeIn(TypeContext tc, boolean aligned) {
        return 1;
    }
}
