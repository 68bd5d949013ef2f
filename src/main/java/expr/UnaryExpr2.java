/*
 * Base for single-operand expressions that store an operator and a replaceable operand; purity,
 * constancy and precedence come from the operand.
 */
package expr;

import java.util.Arrays;
import java.util.List;
import types.DataType;

public abstract class UnaryExpr2 extends BaseExpr {
	protected final Enum op;
	protected Expression operand;
	
	public UnaryExpr2(DataType type, Enum op, Expression operand) {
		super(type);
		this.op = op;
		this.operand = operand; }
	
	@Override public boolean equals(Object obj) {
		if (obj == this)
			return true;
		else if (!(obj instanceof UnaryExpr2))
			return false;
		else {
			UnaryExpr2 other = (UnaryExpr2) obj;
			// Only operator identity and operand are compared, so the result type is ignored, and
			// different subclasses with an equal op and operand compare equal.
			return op == other.op && operand.equals(other.operand); } }
	@Override public final List<Expression> getChildren() {
		return Arrays.asList(operand); }
	@Override public final int getPrecedence() {
		// Example: an operand with precedence 5 gives 6.
		return operand.getPrecedence() + 1; }
	public final Enum getOp() {
		return op; }
	public final Expression getOperand() {
		return operand; }
	@Override public int hashCode() {
		// Example: an operand hash of 7 and an op hash of 2 give 7 + 62 = 69.
		return this.operand.hashCode() + 31 * op.hashCode(); }
	@Override public final boolean isPure() {
		return operand.isPure(); }
	@Override public boolean isConstant() {
		return operand.isConstant(); }
	public void setOperand(Expression operand) {
		this.operand = operand; } }
