/*
 * Cast expression that wraps an operand under a new type, taking its value, category name and
 * output status from the operand.
 */
package expr;

import app.workflow.ValueVisitor;
import types.DataType;

public class WrapExpression extends UnaryExpr2 implements Delegating {
	public WrapExpression(Expression inner, DataType type) {
		super(type, OpCode.CAST, inner); }
	@Override public Expression substitute6(ValueVisitor resolver) {
		// Builds a new wrapper of the same type around the substituted operand and leaves this one
		// unchanged.
		return new WrapExpression(operand.substitute6(resolver), type); }
	@Override public Value evaluate(Evaluator ev) throws EvaluationException {
		// Returns the operand's Value directly, with no conversion done here.
		return operand.evaluate(ev); }
	@Override public ExprCategory getCategory() {
		return ExprCategory.CAST; }
	@Override public Category getName() {
		return operand.getName(); }
	@Override public boolean isOutput() {
		return operand.isOutput(); }
	@Override public void accept(Visitor v, Object obj) {
		if (v.enter(this, obj))
			operand = v.visit(operand, obj);
		v.leave(this, obj); }
	@Override public Expression getDelegate() {
		return operand; }
	@Override public Node2 substitute(ValueVisitor resolver) {
		return substitute6(resolver); } }
