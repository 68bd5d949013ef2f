/*
 * Base statement that routes the generic filter, substitute, pruneExpression and resolve calls to
 * two abstract methods, so a subclass needs only substitute4 and pruneStatement.
 */
package expr;

import app.workflow.ValueVisitor;

public abstract class Statement extends AttributedNode implements Conditional {
	public abstract Statement substitute4(ValueVisitor resolver);
	public abstract Statement pruneStatement(NodeFilter filter);
	@Override
	public Node2 filter(NodeFilter filter) {
		return pruneStatement(filter); }
	@Override public Node2 substitute(ValueVisitor resolver) {
		return substitute4(resolver); }
	@Override public Conditional pruneExpression(NodeFilter filter) {
		return pruneStatement(filter); }
	@Override public Conditional resolve(ValueVisitor resolver) {
		return substitute4(resolver); } }
