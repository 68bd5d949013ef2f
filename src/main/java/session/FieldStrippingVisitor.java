package session;

import codegen.CompilerContext;

import workflow.BranchNode;
import app.workflow.ContainerNode;
import workflow.Context;
import workflow.ElementList;
import app.workflow.EndNode;
import app.workflow.FlowItem;
import app.workflow.FlowVisitor;
import workflow.GroupNode;
import app.workflow.ItemRef;
import workflow.LoopNode;
import workflow.RootNode;
import workflow.Section;
import workflow.StartNode;

import expr.NodeSequence;
import expr.Conditional;
import expr.Expression;
import expr.ExpressionBuilder;

class FieldStrippingVisitor extends FlowVisitor<NodeSequence> {
	private final ConditionRewriter stripper;
	private final ExpressionBuilder sessionSettings;

	public FieldStrippingVisitor(CompilerContext ctx) {
		stripper = new ConditionRewriter();
		sessionSettings = ctx.getEvaluator();
	}

	private void stripFields(ContainerNode node, NodeSequence out) {
		for (ItemRef ref : node.getItems()) {
			if (ref.getSourceNode() != null)
				visit((FlowItem) ref, out);
			assert (ref.getSourceNode() == null);
		}
		if (node.getCondition() != null) {
			for (Conditional cond : node.getCondition())
				out.add(stripField(cond));
		}
	}

	void visit(Section section) {
		ElementList scratch = new ElementList();
		visit(section, scratch);
		section.setBody(scratch);
	}

	private Conditional stripField(Conditional cond) {
		return stripper.rewrite(cond, null);
	}

	@Override
	public boolean visit(RootNode node, NodeSequence a) {
		stripFields((ContainerNode) node, a);
		return false;
	}

	@Override
	public boolean visit(Context node, NodeSequence a) {
		stripFields((ContainerNode) node, a);
		return false;
	}

	@Override
	public boolean visit(BranchNode node, NodeSequence a) {
		stripFields((ContainerNode) node, a);
		return false;
	}

	// moves the source expression of the reference into an explicit assignment
	@Override
	public boolean visit(ItemRef ref, NodeSequence a) {
		Expression source = ref.getSourceNode();
		assert (ref.getSourceNode() != null);
		a.add(stripField(sessionSettings.store(sessionSettings.reference(ref, false), source)));
		ref.setSourceNode((Expression) null);
		return false;
	}

	@Override
	public boolean visit(LoopNode node, NodeSequence a) {
		stripFields((ContainerNode) node, a);
		return false;
	}

	@Override
	public boolean visit(GroupNode node, NodeSequence a) {
		stripFields((ContainerNode) node, a);
		return false;
	}

	@Override
	public boolean visit(StartNode node, NodeSequence a) {
		stripFields((ContainerNode) node, a);
		return false;
	}

	@Override
	public boolean visit(EndNode node, NodeSequence a) {
		stripFields((ContainerNode) node, a);
		return false;
	}

	@Override
	protected boolean visit(ContainerNode node, NodeSequence a) {
		stripFields(node, a);
		return false;
	}

}
