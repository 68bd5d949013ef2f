/*
 * Rewrites a flow section so that each item's initializing expression becomes an explicit
 * assignment statement. strip walks the section's items, turns every item that still has a source
 * expression into an assignment from that source and clears the source, then appends the section's
 * existing conditionals after passing each through OperandWrapper. The new list replaces the
 * section body, so the initializers come before the original body. Every node-type visit method
 * routes to the same stripFields walk.
 */
package session;

import codegen.CompilerContext;

import app.workflow.Connection;
import app.workflow.ContainerNode;
import app.workflow.TerminalNode;
import app.workflow.ElementList;
import app.workflow.EndNode;
import app.workflow.FlowItem;
import app.workflow.DefaultVisitor;
import app.workflow.DelayNode;
import app.workflow.ItemRef;
import app.workflow.BodyNode;
import app.workflow.PredicateNode;
import app.workflow.SourceNode;

import expr.NodeSequence;
import expr.Conditional;
import expr.Expression;
import expr.ExpressionBuilder;

class FieldStrippingVisitor extends DefaultVisitor<NodeSequence> {
	private final OperandWrapper stripper;
	private final ExpressionBuilder sessionSettings;

	public FieldStrippingVisitor(CompilerContext ctx) {
		stripper = new OperandWrapper();
		sessionSettings = ctx.getEvaluator();
	}

	private void stripFields(ContainerNode node, NodeSequence out) {
		for (ItemRef ref : node.getItems()) {
			if (ref.getSourceNode() != null)
				visit(ref, out);
			// visit(ItemRef) clears the source, so after each item the source is null whether or
			// not it had one.
			assert (ref.getSourceNode() == null);
		}
		if (node.body() != null) {
			for (Conditional cond : (Iterable<Conditional>) node.body())
				out.add(stripField(cond));
		}
	}

	void strip(ContainerNode section) {
		// Built into a fresh list and swapped in afterwards, so the body being iterated is not
		// changed during the walk.
		ElementList scratch = new ElementList();
		stripFields(section, scratch);
		section.setBody(scratch);
	}

	private Conditional stripField(Conditional cond) {
		return stripper.rewrite(cond, null);
	}

	@Override
	public boolean visit(PredicateNode node, NodeSequence a) {
		stripFields((ContainerNode) node, a);
		return false;
	}

	@Override
	public boolean visit(TerminalNode node, NodeSequence a) {
		stripFields((ContainerNode) node, a);
		return false;
	}

	@Override
	public boolean visit(Connection node, NodeSequence a) {
		stripFields((ContainerNode) node, a);
		return false;
	}

	// moves the source expression of the reference into an explicit assignment
	@Override
	public boolean visit(ItemRef ref, NodeSequence a) {
		Expression source = ref.getSourceNode();
		assert (ref.getSourceNode() != null);
		// The reference is taken before the source is cleared, and the assignment goes through the
		// same OperandWrapper rewrite as the body conditionals.
		a.add(stripField(sessionSettings.assignAction(sessionSettings.reference(ref, false), source)));
		ref.setSourceNode((Expression) null);
		return false;
	}

	@Override
	public boolean visit(BodyNode node, NodeSequence a) {
		stripFields((ContainerNode) node, a);
		return false;
	}

	@Override
	public boolean visit(DelayNode node, NodeSequence a) {
		stripFields((ContainerNode) node, a);
		return false;
	}

	@Override
	public boolean visit(SourceNode node, NodeSequence a) {
		stripFields((ContainerNode) node, a);
		return false;
	}

	@Override
	public boolean visit(EndNode node, NodeSequence a) {
		stripFields((ContainerNode) node, a);
		return false;
	}

	@Override
	protected boolean visitChild(ContainerNode node, NodeSequence a) {
		stripFields(node, a);
		return false;
	}

}
