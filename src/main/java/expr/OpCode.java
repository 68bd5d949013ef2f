/*
 * Operator codes; CAST is the one that WrapExpression passes to UnaryExpr2.
 */
package expr;

public enum OpCode {
	CAST
}
