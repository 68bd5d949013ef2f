/*
 * Stateless leaf statement with no children. Its rebind and prune both return a new instance, and
 * its equality treats all instances alike.
 */
package expr;

import app.workflow.ValueVisitor;

public class VoidExpr extends AbstractSimpleNode {
	public VoidExpr rebind(ValueVisitor resolver) {
		return new VoidExpr(); }
	public VoidExpr prune(NodeFilter filter) {
		return new VoidExpr(); }
	@Override public boolean equals(Object obj) {
		// With no fields, every VoidExpr counts as equal to every other.
		return obj == this || obj instanceof VoidExpr; }
	@Override public void accept(Visitor v, Object obj) {
		// There are no children to visit, so enter's answer changes nothing; leave runs
		// regardless.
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
