/*
 * Labelled switch holding a control expression and an ordered, mutable list of case expressions.
 * rebind and prune build new statements with new case lists. addCaseStatement and accept change
 * this statement's list in place. Every substitution entry point leads to rebind and every
 * filtering one to prune.
 */
package expr;

import app.workflow.ValueVisitor;
import app.workflow.WorkflowRuntimeException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SwitchStatement extends NamedNode2 {
	/**
	 * Describes the case list, control expression and label fields by name, owner and type.
	 */
	private static final List BINDINGS = Arrays.asList(
			new CaseStatementsField("caseStatements", SwitchStatement.class, CaseExpression[].class),
			new ClassBindingFirst("controlExpression", SwitchStatement.class, Expression.class),
			new ClassBindingSecond("label", SwitchStatement.class, String.class));
	private final List cases;
	private Expression controlExpression;
	
	public SwitchStatement(String label, Expression control, List cases) {
		super(label);
		this.controlExpression = control;
		// The list is stored as passed, not copied, so callers sharing it see later inserts and
		// visitor replacements.
		this.cases = cases; }
	public void addCaseStatement(int index, CaseExpression caseStmt) {
		// The duplicate check runs only when assertions are enabled; otherwise the same case can
		// be added twice.
		assert !cases.contains(caseStmt);
		// index must lie between 0 and the list size, or the list throws.
		cases.add(index, caseStmt); }
	public SwitchStatement rebind(ValueVisitor resolver) {
		List cases = new ArrayList<>();
		for (CaseExpression stmt : (List<CaseExpression>) this.cases)
			cases.add(stmt.resolve(resolver));
		return new SwitchStatement(name, controlExpression.substitute6(resolver), cases); }
	public SwitchStatement prune(NodeFilter filter) {
		List cases = new ArrayList<>();
		for (CaseExpression stmt : (List<CaseExpression>) this.cases)
			if (filter.test(stmt))
				cases.add(stmt.pruneExpression(filter));
		try {
			if (false) throw (WorkflowRuntimeException) null;
			return new SwitchStatement(name, controlExpression.substitute6(null), cases); }
		catch (WorkflowRuntimeException e) {
			throw new Error(e); } }
	public List getCaseStatements() {
		// Returns the live list, not a copy.
		return cases; }
	public Expression getControlExpression() {
		return controlExpression; }
	@Override public void accept(Visitor v, Object obj) {
		if (v.enter(this, obj)) {
			// The control expression is visited before the cases, and each case result is cast
			// back to CaseExpression.
			controlExpression = v.visit(controlExpression, obj);
			for (int ix = 0; ix < cases.size(); ix++)
				cases.set(ix, (CaseExpression) v.visit((Conditional) cases.get(ix), obj)); }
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
