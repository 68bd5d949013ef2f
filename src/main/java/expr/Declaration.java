/*
 * Abstract reference-category declaration with no children that cannot be evaluated directly;
 * generic substitution routes to the subclass's substitute6.
 */
package expr;

import app.workflow.ValueVisitor;
import java.util.Collections;
import java.util.List;
import types.DataType;

public abstract class Declaration extends BaseExpr2 {
	protected Declaration(DataType type) {
		super(type); }
	@Override public abstract Expression substitute6(ValueVisitor resolver);
	@Override public Value evaluate(Evaluator ev) throws EvaluationException {
		// Any evaluation attempt fails with ParseErrorException, so callers must resolve
		// declarations before evaluating.
		throw new ParseErrorException(); }
	@Override public List<Expression> getChildren() {
		return Collections.emptyList(); }
	/**
	 * Final, so every declaration reports REF.
	 */
	@Override public final ExprCategory getCategory() {
		return ExprCategory.REF; }
	@Override public abstract Category getName();
	@Override public Node2 substitute(ValueVisitor resolver) {
		return substitute6(resolver); } }
