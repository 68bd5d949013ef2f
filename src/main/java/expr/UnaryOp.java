package expr;

import types.DataType;

/**
 * The unary operators.
 */
public enum UnaryOp {
    NEG("-", ExprCategory.ADDITIVE),
    NOT("not", ExprCategory.LOGICAL),
    BIT_NOT("~", ExprCategory.BITWISE);

    private final String symbol;

    private final ExprCategory category;

    UnaryOp(String symbol, ExprCategory category) {
        this.symbol = symbol;
        this.category = category;
    }

    /** The operator as it is written. */
    public String getSymbol() {
        return symbol;
    }

    public ExprCategory getCategory() {
        return category;
    }

    /** The type of the result for an operand of the given type. */
    public DataType resultType(DataType operandType) {
        return this == NOT ? DataType.BOOLEAN_TYPE : operandType;
    }
}
