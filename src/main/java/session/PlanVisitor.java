package session;

import app.workflow.DefaultVisitor;
import app.workflow.FlowElement;

import java.util.List;

/**
 * Hands each element of a plan with its slot groups to the layout assigner.
 */
class PlanVisitor extends DefaultVisitor<List> {
    final LayoutAssigner owner;

    PlanVisitor(LayoutAssigner owner) {
        this.owner = owner;
    }

    @Override
    protected boolean visitFlowElement(FlowElement node, List slots) {
        owner.onPlan(node, slots);
        return true;
    }
}
