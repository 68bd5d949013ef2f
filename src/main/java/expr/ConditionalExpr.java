/*
 * Expression that yields its then-expression's value when its condition is true and null
 * otherwise, and it takes its type from the then-expression. Rebinding builds a fresh node from
 * the substituted children. Visitor traversal replaces this node's children in place. Equality and
 * hashing use both children.
 */
package expr;

import app.workflow.ValueVisitor;
import java.util.Arrays;
import java.util.List;

public class ConditionalExpr extends BaseExpr {
	/**
	 * Describes the two child fields by name, owner class and expected type.
	 */
	private static final List BINDINGS = Arrays.asList(
			new ConditionalTestField("condition", ConditionalExpr.class, Expression.class),
			new ThenValueField("thenExpression", ConditionalExpr.class, Expression.class));
	private Expression condition;
	private Expression thenExpression;
	
	/**
	 * thenExpression must be non-null, since its type becomes this node's type.
	 */
	public ConditionalExpr(Expression condition, Expression thenExpression) {
		super(thenExpression.getType());
		this.condition = condition;
		this.thenExpression = thenExpression; }
	public ConditionalExpr rebind(ValueVisitor resolver) {
		// Both substitute6 and substitute route here, so each returns a new node and leaves this
		// one unchanged.
		return new ConditionalExpr(condition.substitute6(resolver), thenExpression.substitute6(resolver)); }
	@Override public boolean equals(Object obj) {
		if (this == obj)
			return true;
		else if (!(obj instanceof ConditionalExpr))
			return false;
		else {
			ConditionalExpr other = (ConditionalExpr) obj;
			return condition.equals(other.condition)
					&& thenExpression.equals(other.thenExpression); } }
	@Override public Value evaluate(Evaluator ev) throws EvaluationException {
		// The then-expression is evaluated only when the condition holds; a false condition gives
		// null rather than a Value.
		return (condition.evaluate(ev).asBoolean() ? thenExpression.evaluate(ev) : null); }
	@Override public List<Expression> getChildren() {
		return Arrays.asList(condition, thenExpression); }
	public Expression getCondition() {
		return condition; }
	@Override public ExprCategory getCategory() {
		return ExprCategory.CONDITIONAL; }
	public Expression getThenExpression() {
		return thenExpression; }
	@Override public int hashCode() {
		// Example: a condition hash of 2 and a then hash of 5 give 2*31+5 = 67.
		return condition.hashCode() * 31 + thenExpression.hashCode();}
	@Override public boolean isConstant() {
		return condition.isConstant() && thenExpression.isConstant(); }
	@Override public boolean isPure() {
		return condition.isPure() && thenExpression.isPure(); }
	public void setCondition(Expression condition) {
		this.condition = condition; }
	public void setThenExpression(Expression thenExpression) {
		this.thenExpression = thenExpression; }
	@Override public void accept(Visitor v, Object obj) {
		// The condition is visited before the then-expression, and each result replaces its field;
		// leave runs even when enter returns false.
		if (v.enter(this, obj)) {
			condition = v.visit(condition, obj);
			thenExpression = v.visit(thenExpression, obj); }
		v.leave(this, obj); }
	@Override public Expression substitute6(ValueVisitor resolver) {
		return rebind(resolver); }
	@Override public Node2 substitute(ValueVisitor resolver) {
		return rebind(resolver); } }
