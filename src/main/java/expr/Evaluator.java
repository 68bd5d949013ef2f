package expr;

import types.DataType;

/**
 * Computes the values of expressions and simplifies them (constant folding); the expressions call
 * back the method for their kind from {@link Expression#evaluate} and {@link Expression#bind}.
 */
public interface Evaluator {
    Value evalBinary(BinaryExpr expr) throws EvaluationException;

    Value evalUnary(UnaryExpr expr) throws EvaluationException;

    Value evalCall(FunctionCall call) throws EvaluationException;

    Value evalCast(CastExpression cast) throws EvaluationException;

    Value evalIndex(ArrayAccess access) throws EvaluationException;

    Value evalNullTest(NullTest test) throws EvaluationException;

    Value evalUnknown(BinaryExpression expr) throws EvaluationException;

    Expression simplifyBinary(BinaryExpr expr) throws EvaluationException;

    Expression simplifyUnary(UnaryExpr expr);

    /** The value one of the given type. */
    Value one(DataType type);

    /** The value zero of the given type. */
    Value zero(DataType type);
}
