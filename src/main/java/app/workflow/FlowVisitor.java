package app.workflow;

import java.util.Collection;
import java.util.List;

/**
 * Visitor over flow elements. An {@code enter} method returns whether the
 * children of the node are visited before its {@code visit} method is called.
 */
public interface FlowVisitor {

    /**
     * Visit a collection of flow elements with an optional qualifier.
     *
     * @param elements  the collection of flow elements to visit
     * @param qualifier additional information for the visitor
     */
    void visit(Collection elements, Object qualifier);

    /** Visit a visitable node. */
    void visit(Visitable node, Object qualifier);

    /**
     * Visit the symbols (members) of a node.
     *
     * @param symbols   the symbols to visit
     * @param qualifier additional information for the visitor
     */
    void visitSymbols(List symbols, Object qualifier);

    /** Visit a processor node. */
    void leave(ProcessorNode node, Object qualifier);

    /** Visit an extended node. */
    void leave(ExtendedNode node, Object qualifier);

    /** Visit a source node. */
    void leave(SourceNode node, Object qualifier);

    /** Visit a predicate node. */
    void leave(PredicateNode node, Object qualifier);

    /** Visit a terminal node. */
    void leave(TerminalNode node, Object qualifier);

    /** Visit an array node. */
    void leave(ArrayNode node, Object qualifier);

    /** Visit a handler. */
    void leave(Handler node, Object qualifier);

    /** Visit a child holder node. */
    void leave(ChildHolder node, Object qualifier);

    /** Visit a connection node. */
    void leave(Connection node, Object qualifier);

    /** Visit an item. */
    void leave(ItemRef node, Object qualifier);

    /** Visit a body node. */
    void leave(BodyNode node, Object qualifier);

    /** Visit a section node. */
    void leave(SectionNode node, Object qualifier);

    /** Visit a flow item node. */
    void leave(FlowItemNode node, Object qualifier);

    /** Visit a value source node. */
    void leave(ValueSource node, Object qualifier);

    /** Visit a task node. */
    void leave(TaskNode node, Object qualifier);

    /** Visit a delay node. */
    void leave(DelayNode node, Object qualifier);

    /** Visit an end node. */
    void leave(EndNode node, Object qualifier);

    /** Visit a module node. */
    void leave(Module node, Object qualifier);

    /** Visit a key node. */
    void leave(KeyNode node, Object qualifier);

    /** Visit a Node2 node. */
    void leave(Node2 node, Object qualifier);

    /** Visit the flow host node. */
    void leave(FlowHost node, Object qualifier);

    /** Visit a scalar variable. */
    void leave(ScalarVariable node, Object qualifier);

    /** Visit a binding node. */
    void leave(Binding node, Object qualifier);

    /** Signal entry into a processor node. */
    boolean enter(ProcessorNode node, Object qualifier);

    /** Signal entry into an extended node. */
    boolean enter(ExtendedNode node, Object qualifier);

    /** Signal entry into a source node. */
    boolean enter(SourceNode node, Object qualifier);

    /** Signal entry into a predicate node. */
    boolean enter(PredicateNode node, Object qualifier);

    /** Signal entry into a terminal node. */
    boolean enter(TerminalNode node, Object qualifier);

    /** Signal entry into an input reference. */
    boolean enter(InputRef node, Object qualifier);

    /** Signal entry into an array node. */
    boolean enter(ArrayNode node, Object qualifier);

    /** Signal entry into a child holder. */
    boolean enter(ChildHolder node, Object qualifier);

    /** Signal entry into a connection. */
    boolean enter(Connection node, Object qualifier);

    /** Signal entry into an item. */
    boolean enter(ItemRef node, Object qualifier);

    /** Signal entry into a body node. */
    boolean enter(BodyNode node, Object qualifier);

    /** Signal entry into a flow item node. */
    boolean enter(FlowItemNode node, Object qualifier);

    /** Signal entry into a loop value. */
    boolean enter(LoopValue node, Object qualifier);

    /** Signal entry into a value source. */
    boolean enter(ValueSource node, Object qualifier);

    /** Signal entry into a task node. */
    boolean enter(TaskNode node, Object qualifier);

    /** Signal entry into a delay node. */
    boolean enter(DelayNode node, Object qualifier);

    /** Signal entry into an end node. */
    boolean enter(EndNode node, Object qualifier);

    /** Signal entry into a module node. */
    boolean enter(Module node, Object qualifier);

    /** Signal entry into a key node. */
    boolean enter(KeyNode node, Object qualifier);

    /** Signal entry into a Node2 node. */
    boolean enter(Node2 node, Object qualifier);

    /** Signal entry into a flow host. */
    boolean enter(FlowHost node, Object qualifier);

    /** Signal entry into a scalar variable. */
    boolean enter(ScalarVariable node, Object qualifier);

    /** Signal entry into a value reference. */
    boolean enter(ValueRef node, Object qualifier);

    /** Signal entry into a handler. */
    boolean enter(Handler node, Object qualifier);

    /** Signal entry into a section node. */
    boolean enter(SectionNode node, Object qualifier);

    /** Signal entry into a binding. */
    boolean enter(Binding node, Object qualifier);
}
