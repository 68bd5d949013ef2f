package expr;

/**
 * The binary operators.
 */
public enum BinaryOp {
    AND("and", ExprCategory.LOGICAL),
    OR("or", ExprCategory.LOGICAL),
    ADD("+", ExprCategory.ADDITIVE),
    SUB("-", ExprCategory.ADDITIVE),
    MUL("*", ExprCategory.MULTIPLICATIVE),
    DIV("/", ExprCategory.MULTIPLICATIVE),
    MOD("%", ExprCategory.MULTIPLICATIVE),
    BIT_OR("|", ExprCategory.BITWISE),
    BIT_XOR("^", ExprCategory.BITWISE),
    BIT_AND("&", ExprCategory.BITWISE),
    BIT_LSHIFT("<<", ExprCategory.BITWISE),
    BIT_RSHIFT(">>", ExprCategory.BITWISE),
    BIT_URSHIFT(">>>", ExprCategory.BITWISE),
    EQ("==", ExprCategory.RELATIONAL),
    NEQ("!=", ExprCategory.RELATIONAL),
    GT(">", ExprCategory.RELATIONAL),
    GTE(">=", ExprCategory.RELATIONAL),
    LT("<", ExprCategory.RELATIONAL),
    LTE("<=", ExprCategory.RELATIONAL);

    private final String symbol;

    private final ExprCategory category;

    BinaryOp(String symbol, ExprCategory category) {
        this.symbol = symbol;
        this.category = category;
    }

    /** The operator as it is written. */
    public String getSymbol() {
        return symbol;
    }

    /** The name of the operator, e.g. "mod". */
    public String getName() {
        return name().toLowerCase();
    }

    public ExprCategory getCategory() {
        return category;
    }

    /** AND and OR. */
    public boolean isLogical() {
        return category == ExprCategory.LOGICAL;
    }

    /** The comparisons. */
    public boolean isComparison() {
        return category == ExprCategory.RELATIONAL;
    }

    /** The operators that apply to numbers: arithmetic and comparison. */
    public boolean isNumeric() {
        return category == ExprCategory.ADDITIVE || category == ExprCategory.MULTIPLICATIVE
                || category == ExprCategory.RELATIONAL;
    }

    /** Whether (a op b) op c is a op (b op c). */
    public boolean isAssociative() {
        switch (this) {
            case AND:
            case OR:
            case ADD:
            case MUL:
            case BIT_OR:
            case BIT_XOR:
            case BIT_AND:
                return true;
            default:
                return false;
        }
    }

    /** Whether the operands of the arithmetic, logical or bitwise operator may be swapped (not comparisons: their
     * result is boolean): the associative operators are the commutative ones. */
    public boolean isCommutative() {
        return isAssociative();
    }

    /** Whether the negation of a comparison with this operator is a comparison. */
    public boolean isInvertible() {
        return isComparison();
    }

    /** The comparison that is true exactly when this one is false. */
    public BinaryOp invert() {
        switch (this) {
            case EQ:
                return NEQ;
            case NEQ:
                return EQ;
            case GT:
                return LTE;
            case GTE:
                return LT;
            case LT:
                return GTE;
            case LTE:
                return GT;
            default:
                throw new IllegalStateException("not a comparison: " + this);
        }
    }
}
