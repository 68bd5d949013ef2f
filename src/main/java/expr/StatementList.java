/*
 * Ordered statement list whose substitution and pruning build new lists, while visiting replaces
 * its entries in place.
 */
package expr;

import app.workflow.ValueVisitor;

/**
 * An ordered collection of statements.
 */
public class StatementList extends ElementList {
	@Override public Statement substitute4(ValueVisitor resolver) {
		StatementList list = new StatementList();
		// Each entry is resolved in order, so the new list keeps the same length and order.
		for (Object stmt : items)
			list.add(((Conditional) stmt).resolve(resolver));
		return list; }
	@Override public Statement pruneStatement(NodeFilter filter) {
		StatementList list = new StatementList();
		// Statements that fail the filter are dropped and the rest are pruned in turn; for entries
		// a, b and c with b rejected, the result holds the pruned a and c.
		for (Object stmt : items)
			if (filter.test((Conditional) stmt))
				list.add(((Conditional) stmt).pruneExpression(filter));
		return list; }
	@Override public void accept(Visitor v, Object obj) {
		if (v.enter(this, obj))
			for (int ix = 0; ix < items.size(); ix++)
				items.set(ix, v.visit((Conditional) items.get(ix), obj));
		v.leave(this, obj); }
	@Override public Conditional pruneExpression(NodeFilter filter) {
		return pruneStatement(filter); }
	@Override public Conditional resolve(ValueVisitor resolver) {
		return substitute4(resolver); }
	@Override public Node2 filter(NodeFilter filter) {
		return pruneStatement(filter); }
	@Override public Node2 substitute(ValueVisitor resolver) {
		return substitute4(resolver); } }
