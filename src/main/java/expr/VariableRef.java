/*
 * Variable over a flow element; getVariable returns the stored symbol cast back to FlowElement.
 */
package expr;

import app.workflow.FlowElement;

/** A variable backed by a flow element. */
public class VariableRef extends Variable {
	public VariableRef(FlowElement redex) {
		super(redex); }
	public VariableRef(FlowElement redex, boolean input) {
		super(redex, input); }
	public FlowElement getVariable() {
		return (FlowElement) symbol; }
	@Override public void accept(Visitor v, Object obj) {
		// There are no children, and only enter is called.
		v.enter(this, obj); } }
