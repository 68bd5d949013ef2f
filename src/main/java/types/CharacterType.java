package types;

import expr.CharLiteral;
import expr.Value;

/**
 * A single character.
 */
public final class CharacterType extends DataType {
    CharacterType() {
        super(TypeKind.CHARACTER);
    }

    public Value getValueDescriptor() {
        return CharLiteral.ofTyped('\u0000', this);
    }

    public int getSizeIn(TypeContext tc, boolean aligned) {
        return 1;
    }
}
