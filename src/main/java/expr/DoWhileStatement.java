/*
 * Loop node carrying a name, a condition and a body, which is rebuilt whole whenever it is
 * substituted or pruned. Every substitution entry point leads to rebind and every filtering entry
 * point leads to prune, so both produce new statements. accept, by contrast, updates the condition
 * and body of this node in place.
 */
package expr;

import app.workflow.ValueVisitor;
import app.workflow.WorkflowRuntimeException;
import java.util.Arrays;
import java.util.List;

public class DoWhileStatement extends LoopNode {
	/**
	 * Describes the body, condition and label fields by name, owner and type.
	 */
	private static final List BINDINGS = Arrays.asList(
			new BodyField("body", DoWhileStatement.class, Conditional.class),
			new DoWhileConditionField("condition", DoWhileStatement.class, Expression.class),
			new LabelField("label", DoWhileStatement.class, String.class));
	
	public DoWhileStatement(String name, Expression condition, Conditional body) {
		super(name, condition, body); }
	public DoWhileStatement rebind(ValueVisitor resolver) {
		// The condition goes through substitute6 and the body through resolve, both with the same
		// resolver.
		return new DoWhileStatement(name, condition.substitute6(resolver), body.resolve(resolver)); }
	public DoWhileStatement prune(NodeFilter filter) {
		try {
			if (false) throw (WorkflowRuntimeException) null;
			// The filter is passed to the body only, and the name is kept as it is.
			return new DoWhileStatement(name, condition.substitute6(null), body.pruneExpression(filter)); }
		catch (WorkflowRuntimeException e) {
			throw new Error(e); } }
	@Override public void accept(Visitor v, Object obj) {
		if (v.enter(this, obj)) {
			// The condition is visited before the body, and leave is called whether or not enter
			// allowed the children.
			condition = v.visit(condition, obj);
			body = v.visit(body, obj); }
		v.leave(this, obj); }
	@Override public Conditional pruneExpression(NodeFilter filter) {
		return prune(filter); }
	@Override public Conditional resolve(ValueVisitor resolver) {
		return rebind(resolver); }
	@Override public Node2 filter(NodeFilter filter) {
		return prune(filter); }
	@Override public Node2 substitute(ValueVisitor resolver) {
		return rebind(resolver); }
	@Override public Statement pruneStatement(NodeFilter filter) {
		return prune(filter); }
	@Override public Statement substitute4(ValueVisitor resolver) {
		return rebind(resolver); } }
