/*
 * Declaration that wraps another with its own type, passing category, constancy, purity and output
 * status through to the wrapped one. Rebinding wraps the substituted inner declaration in a new
 * wrapper of the same type. Visiting replaces the inner declaration in place.
 */
package expr;

import app.workflow.ValueVisitor;
import types.DataType;

public class WrapDeclaration extends Declaration implements Delegating {
	private Declaration inner;
	public WrapDeclaration(Declaration inner, DataType type) {
		super(type);
		this.inner = inner; }
	public WrapDeclaration rebind(ValueVisitor resolver) {
		// The inner's substitute6 result must itself be a Declaration, or the cast throws
		// ClassCastException.
		return new WrapDeclaration((Declaration) inner.substitute6(resolver), type); }
	@Override public boolean equals(Object obj) {
		if (obj == this)
			return true;
		else if (!(obj instanceof WrapDeclaration))
			return false;
		else {
			WrapDeclaration other = (WrapDeclaration) obj;
			// Only the inner declarations are compared, so wrappers of different types around
			// equal declarations are equal.
			return inner.equals(other.inner); } }
	@Override public int getPrecedence() {
		// Example: an inner precedence of 3 gives 4.
		return inner.getPrecedence() + 1; }
	public Declaration getInner() {
		return inner; }
	@Override public Category getName() {
		return inner.getName(); }
	@Override public int hashCode() {
		return 31 + inner.hashCode(); }
	@Override public boolean isConstant() {
		return inner.isConstant(); }
	@Override public boolean isPure() {
		return inner.isPure(); }
	@Override public boolean isOutput() {
		return inner.isOutput(); }
	@Override public void accept(Visitor v, Object obj) {
		if (v.enter(this, obj))
			inner = (Declaration) v.visit(inner, obj);
		v.leave(this, obj); }
	@Override public Expression substitute6(ValueVisitor resolver) {
		return rebind(resolver); }
	@Override public Node2 substitute(ValueVisitor resolver) {
		return rebind(resolver); }
	@Override public Expression getDelegate() {
		return getInner(); } }
