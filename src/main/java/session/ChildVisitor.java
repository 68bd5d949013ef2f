/*
 * Shallow pass used by PlanDispatcher over a host's sections and elements: each override returns
 * false, flow elements and child containers are registered with the dispatcher's projection
 * handler in the order met, and qualifying containers are bound.
 */
package session;

import codegen.CompilerContext;
import app.workflow.ContainerNode;
import app.workflow.DefaultVisitor;
import app.workflow.FlowElement;
import app.workflow.ScalarVariable;
import app.workflow.SectionHolder;
import app.workflow.ValueSource;

class ChildVisitor extends DefaultVisitor<CompilerContext> {

    final PlanDispatcher dispatcher;

    ChildVisitor(PlanDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public boolean visit(ValueSource node, CompilerContext context) {
        return false;
    }

    @Override
    public boolean visit(ScalarVariable node, CompilerContext context) {
        return false;
    }

    @Override
    protected boolean visitChild(ContainerNode child, CompilerContext context) {
        dispatcher.getBody().register(child);
        // A child is bound through PlanDispatcher.visitContainer only when it has a root and
        // isBinaryOnly holds; registration happens regardless.
        if (child.getRoot() != null && dispatcher.isBinaryOnly(child)) {
            PlanDispatcher.visitContainer(child, context);
        }
        return false;
    }

    @Override
    protected boolean visitSectionHolder(SectionHolder node, CompilerContext context) {
        return false;
    }

    @Override
    protected boolean visitFlowElement(FlowElement node, CompilerContext context) {
        dispatcher.getBody().register(node);
        return false;
    }

}
