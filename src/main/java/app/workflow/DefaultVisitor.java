package app.workflow;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A {@link FlowVisitor} that dispatches each kind of node to a {@code visit}
 * method of its own, whose default passes the node on to the general category
 * it belongs to: {@link FlowHost}, {@link SectionHolder}, {@link BodyHolder},
 * {@link ContainerNode}, {@link ArgumentedNode} and finally {@link FlowElement}.
 * A {@code visit} method returns whether the children of the node are visited;
 * the {@code endVisit} methods are called when the node is left.
 *
 * @param <T> the type of the argument passed along the visit
 */
public class DefaultVisitor<T> implements FlowVisitor
{

    /** Visits a single node. */
    public void visitVisitable(Visitable node, T arg)
    {
        node.accept(this, arg);
    }

    /** Visits all nodes of the collection. */
    public void visitAll(Collection nodes, T arg)
    {
        for (Iterator it = nodes.iterator(); it.hasNext();)
        {
            Object node = it.next();
            if (node instanceof Visitable)
                visitVisitable((Visitable) node, arg);
        }
    }

    /** Visits the elements and the sections of a host. */
    public void visitHostChildren(FlowHost host, T arg)
    {
        visitAll(host.getElements(), arg);
        visitAll(host.getSections(), arg);
    }

    // general categories

    protected boolean visitFlowElement(FlowElement node, T arg)
    {
        return true;
    }

    protected boolean visitCompound(ArgumentedNode node, T arg)
    {
        return visitFlowElement(node, arg);
    }

    protected boolean visitChild(ContainerNode node, T arg)
    {
        return visitCompound(node, arg);
    }

    protected boolean visitBodyHolder(BodyHolder node, T arg)
    {
        return visitChild(node, arg);
    }

    protected boolean visitSectionHolder(SectionHolder node, T arg)
    {
        return true;
    }

    // the kinds of nodes

    public boolean visit(FlowHost node, T arg)
    {
        return true;
    }

    public boolean visit(ProcessorNode node, T arg)
    {
        return visitChild(node, arg);
    }

    public boolean visit(ExtendedNode node, T arg)
    {
        return visitCompound(node, arg);
    }

    public boolean visit(SourceNode node, T arg)
    {
        return visitFlowElement(node, arg);
    }

    public boolean visit(PredicateNode node, T arg)
    {
        return visitSectionHolder(node, arg);
    }

    public boolean visit(TerminalNode node, T arg)
    {
        return visitBodyHolder(node, arg);
    }

    public boolean visit(ArrayNode node, T arg)
    {
        return visitCompound(node, arg);
    }

    public boolean visit(ChildHolder node, T arg)
    {
        return visitCompound(node, arg);
    }

    public boolean visit(Connection node, T arg)
    {
        return visitBodyHolder(node, arg);
    }

    public boolean visit(BodyNode node, T arg)
    {
        return visitBodyHolder(node, arg);
    }

    public boolean visit(SectionNode node, T arg)
    {
        return visitSectionHolder(node, arg);
    }

    public boolean visit(FlowItemNode node, T arg)
    {
        return visitBodyHolder(node, arg);
    }

    public boolean visit(ValueSource node, T arg)
    {
        return visitFlowElement(node, arg);
    }

    public boolean visit(TaskNode node, T arg)
    {
        return visitBodyHolder(node, arg);
    }

    public boolean visit(DelayNode node, T arg)
    {
        return visitChild(node, arg);
    }

    public boolean visit(EndNode node, T arg)
    {
        return visitChild(node, arg);
    }

    public boolean visit(Module node, T arg)
    {
        return visitCompound(node, arg);
    }

    public boolean visit(KeyNode node, T arg)
    {
        return visitChild(node, arg);
    }

    public boolean visit(Node2 node, T arg)
    {
        return visitBodyHolder(node, arg);
    }

    public boolean visit(ScalarVariable node, T arg)
    {
        return visitFlowElement(node, arg);
    }

    public boolean visit(ItemRef node, T arg)
    {
        return true;
    }

    public boolean visit(InputRef node, T arg)
    {
        return true;
    }

    public boolean visit(LoopValue node, T arg)
    {
        return true;
    }

    public boolean visit(ValueRef node, T arg)
    {
        return true;
    }

    public boolean visit(Handler node, T arg)
    {
        return true;
    }

    public boolean visit(Binding node, T arg)
    {
        return true;
    }

    public void endVisit(FlowHost node, T arg)
    {
    }

    public void endVisit(ProcessorNode node, T arg)
    {
    }

    public void endVisit(ExtendedNode node, T arg)
    {
    }

    public void endVisit(SourceNode node, T arg)
    {
    }

    public void endVisit(PredicateNode node, T arg)
    {
    }

    public void endVisit(TerminalNode node, T arg)
    {
    }

    public void endVisit(ArrayNode node, T arg)
    {
    }

    public void endVisit(ChildHolder node, T arg)
    {
    }

    public void endVisit(Connection node, T arg)
    {
    }

    public void endVisit(BodyNode node, T arg)
    {
    }

    public void endVisit(SectionNode node, T arg)
    {
    }

    public void endVisit(FlowItemNode node, T arg)
    {
    }

    public void endVisit(ValueSource node, T arg)
    {
    }

    public void endVisit(TaskNode node, T arg)
    {
    }

    public void endVisit(DelayNode node, T arg)
    {
    }

    public void endVisit(EndNode node, T arg)
    {
    }

    public void endVisit(Module node, T arg)
    {
    }

    public void endVisit(KeyNode node, T arg)
    {
    }

    public void endVisit(Node2 node, T arg)
    {
    }

    public void endVisit(ScalarVariable node, T arg)
    {
    }

    public void endVisit(ItemRef node, T arg)
    {
    }

    public void endVisit(Handler node, T arg)
    {
    }

    public void endVisit(Binding node, T arg)
    {
    }

    // FlowVisitor

    public void visit(Collection elements, Object qualifier)
    {
        visitAll(elements, (T) qualifier);
    }

    public void visit(Visitable node, Object qualifier)
    {
        visitVisitable(node, (T) qualifier);
    }

    public void visitSymbols(List symbols, Object qualifier)
    {
        visitAll(symbols, (T) qualifier);
    }

    /** The children of a host are visited by {@link #visitHostChildren}. */
    public boolean enter(FlowHost node, Object qualifier)
    {
        if (visit(node, (T) qualifier))
            visitHostChildren(node, (T) qualifier);
        return false;
    }

    public boolean enter(ProcessorNode node, Object qualifier)
    {
        return visit(node, (T) qualifier);
    }

    public boolean enter(ExtendedNode node, Object qualifier)
    {
        return visit(node, (T) qualifier);
    }

    public boolean enter(SourceNode node, Object qualifier)
    {
        return visit(node, (T) qualifier);
    }

    public boolean enter(PredicateNode node, Object qualifier)
    {
        return visit(node, (T) qualifier);
    }

    public boolean enter(TerminalNode node, Object qualifier)
    {
        return visit(node, (T) qualifier);
    }

    public boolean enter(InputRef node, Object qualifier)
    {
        return visit(node, (T) qualifier);
    }

    public boolean enter(ArrayNode node, Object qualifier)
    {
        return visit(node, (T) qualifier);
    }

    public boolean enter(ChildHolder node, Object qualifier)
    {
        return visit(node, (T) qualifier);
    }

    public boolean enter(Connection node, Object qualifier)
    {
        return visit(node, (T) qualifier);
    }

    public boolean enter(ItemRef node, Object qualifier)
    {
        return visit(node, (T) qualifier);
    }

    public boolean enter(BodyNode node, Object qualifier)
    {
        return visit(node, (T) qualifier);
    }

    public boolean enter(FlowItemNode node, Object qualifier)
    {
        return visit(node, (T) qualifier);
    }

    public boolean enter(LoopValue node, Object qualifier)
    {
        return visit(node, (T) qualifier);
    }

    public boolean enter(ValueSource node, Object qualifier)
    {
        return visit(node, (T) qualifier);
    }

    public boolean enter(TaskNode node, Object qualifier)
    {
        return visit(node, (T) qualifier);
    }

    public boolean enter(DelayNode node, Object qualifier)
    {
        return visit(node, (T) qualifier);
    }

    public boolean enter(EndNode node, Object qualifier)
    {
        return visit(node, (T) qualifier);
    }

    public boolean enter(Module node, Object qualifier)
    {
        return visit(node, (T) qualifier);
    }

    public boolean enter(KeyNode node, Object qualifier)
    {
        return visit(node, (T) qualifier);
    }

    public boolean enter(Node2 node, Object qualifier)
    {
        return visit(node, (T) qualifier);
    }

    public boolean enter(ScalarVariable node, Object qualifier)
    {
        return visit(node, (T) qualifier);
    }

    public boolean enter(ValueRef node, Object qualifier)
    {
        return visit(node, (T) qualifier);
    }

    public boolean enter(Handler node, Object qualifier)
    {
        return visit(node, (T) qualifier);
    }

    public boolean enter(SectionNode node, Object qualifier)
    {
        return visit(node, (T) qualifier);
    }

    public boolean enter(Binding node, Object qualifier)
    {
        return visit(node, (T) qualifier);
    }

    public void leave(FlowHost node, Object qualifier)
    {
        endVisit(node, (T) qualifier);
    }

    public void leave(ProcessorNode node, Object qualifier)
    {
        endVisit(node, (T) qualifier);
    }

    public void leave(ExtendedNode node, Object qualifier)
    {
        endVisit(node, (T) qualifier);
    }

    public void leave(SourceNode node, Object qualifier)
    {
        endVisit(node, (T) qualifier);
    }

    public void leave(PredicateNode node, Object qualifier)
    {
        endVisit(node, (T) qualifier);
    }

    public void leave(TerminalNode node, Object qualifier)
    {
        endVisit(node, (T) qualifier);
    }

    public void leave(ArrayNode node, Object qualifier)
    {
        endVisit(node, (T) qualifier);
    }

    public void leave(ChildHolder node, Object qualifier)
    {
        endVisit(node, (T) qualifier);
    }

    public void leave(Connection node, Object qualifier)
    {
        endVisit(node, (T) qualifier);
    }

    public void leave(ItemRef node, Object qualifier)
    {
        endVisit(node, (T) qualifier);
    }

    public void leave(BodyNode node, Object qualifier)
    {
        endVisit(node, (T) qualifier);
    }

    public void leave(SectionNode node, Object qualifier)
    {
        endVisit(node, (T) qualifier);
    }

    public void leave(FlowItemNode node, Object qualifier)
    {
        endVisit(node, (T) qualifier);
    }

    public void leave(ValueSource node, Object qualifier)
    {
        endVisit(node, (T) qualifier);
    }

    public void leave(TaskNode node, Object qualifier)
    {
        endVisit(node, (T) qualifier);
    }

    public void leave(DelayNode node, Object qualifier)
    {
        endVisit(node, (T) qualifier);
    }

    public void leave(EndNode node, Object qualifier)
    {
        endVisit(node, (T) qualifier);
    }

    public void leave(Module node, Object qualifier)
    {
        endVisit(node, (T) qualifier);
    }

    public void leave(KeyNode node, Object qualifier)
    {
        endVisit(node, (T) qualifier);
    }

    public void leave(Node2 node, Object qualifier)
    {
        endVisit(node, (T) qualifier);
    }

    public void leave(ScalarVariable node, Object qualifier)
    {
        endVisit(node, (T) qualifier);
    }

    public void leave(Handler node, Object qualifier)
    {
        endVisit(node, (T) qualifier);
    }

    public void leave(Binding node, Object qualifier)
    {
        endVisit(node, (T) qualifier);
    }

}
