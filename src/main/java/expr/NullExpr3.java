/*
 * Stateless leaf statement with no children. Each rebind or prune yields a new empty instance, and
 * any two instances compare equal.
 */
package expr;

import app.workflow.ValueVisitor;

public class NullExpr3 extends AbstractSimpleNode {
	public NullExpr3 rebind(ValueVisitor resolver) {
		return new NullExpr3(); }
	public NullExpr3 prune(NodeFilter filter) {
		return new NullExpr3(); }
	@Override public boolean equals(Object obj) {
		// Any NullExpr3 equals any other, since there is no state to compare.
		return obj == this || obj instanceof NullExpr3; }
	@Override public void accept(Visitor v, Object obj) {
		// There is nothing to traverse, so enter's result is ignored and leave always runs.
		if (v.enter(this, obj))
			;
		v.leave(this, obj); }
	@Override public Statement pruneStatement(NodeFilter filter) {
		return prune(filter); }
	@Override public Statement substitute4(ValueVisitor resolver) {
		return rebind(resolver); }
	@Override public Conditional pruneExpression(NodeFilter filter) {
		return prune(filter); }
	@Override public Conditional resolve(ValueVisitor resolver) {
		return rebind(resolver); }
	@Override public Node2 filter(NodeFilter filter) {
		return prune(filter); }
	@Override public Node2 substitute(ValueVisitor resolver) {
		return rebind(resolver); } }
