package app.flow;

/**
 * The operator kinds {@link OpBuilder} maps instructions to; they are the
 * constants of {@link BinaryOp}.
 */
public interface OpKind {
    BinaryOp ADD = BinaryOp.ADD;
    BinaryOp SUB = BinaryOp.SUB;
    BinaryOp MUL = BinaryOp.MUL;
    BinaryOp LT = BinaryOp.LT;
    BinaryOp LTE = BinaryOp.LTE;
    BinaryOp EQ = BinaryOp.EQ;
    BinaryOp NEQ = BinaryOp.NEQ;
    BinaryOp BIT_AND = BinaryOp.BIT_AND;
    BinaryOp BIT_OR = BinaryOp.BIT_OR;
    BinaryOp BIT_XOR = BinaryOp.BIT_XOR;
    BinaryOp BIT_NOT = BinaryOp.BIT_NOT;
    BinaryOp BIT_LSHIFT = BinaryOp.BIT_LSHIFT;
    BinaryOp BIT_RSHIFT = BinaryOp.BIT_RSHIFT;
    BinaryOp BIT_URSHIFT = BinaryOp.BIT_URSHIFT;
}
