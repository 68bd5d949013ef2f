package expr;

/**
 * Categories returned by getCategory; BaseExpr derives isAggregate, isSpecial, isScalar,
 * isReference and isRelational from them.
 */
public enum ExprCategory {
    ADDITIVE,
    AGGREGATE,
    ASSIGN,
    BITWISE,
    CAST,
    CONDITIONAL,
    CONSTRUCTOR,
    /** {@link ErrorExpr}. */
    ERROR,
    FUNCTION,
    IF,
    INITIALIZER,
    /** {@link ListExpr2}. */
    LIST,
    LOGICAL,
    MULTIPLICATIVE,
    NULLTEST,
    RANGE,
    REF,
    RELATIONAL,
}
