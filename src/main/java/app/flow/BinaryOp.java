package app.flow;

/**
 * The operation an instruction performs, as far as the optimizer folds,
 * negates and reassociates it.
 */
public enum BinaryOp implements OpKind {
    ADD,
    SUB,
    MUL,
    DIV,
    MOD,
    CAST,
    BIT_AND,
    BIT_OR,
    BIT_XOR,
    BIT_NOT,
    BIT_LSHIFT,
    BIT_RSHIFT,
    BIT_URSHIFT,
    EQ,
    NEQ,
    LT,
    LTE;

    /** True for the operations that compare their operands. */
    public boolean isComparison() {
        switch (this) {
            case EQ:
            case NEQ:
            case LT:
            case LTE:
                return true;
            default:
                return false;
        }
    }
}
