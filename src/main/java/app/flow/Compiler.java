package app.flow;

import alloc.NodeList2;

import expr.Expression;

/**
 * The instruction-level services the optimizer needs from the compiler that
 * built a flow graph.
 */
public interface Compiler {

    /** Compiles an expression into the graph after <var>source</var>; returns the last node. */
    FlowNode compile(Expression expression, FlowNode source, FlowGraph graph, NodeList2 tableNodes);

    /** Returns the filter telling which instructions may be reordered. */
    OperandFilter getFilter();

    /** Adds the instructions still pending for the exits of the graph. */
    void flushOutputSize();

    /** Returns a new empty instruction. */
    Operand nextId();

    /** Returns a new instruction doing nothing. */
    Operand nop();

    /** Returns a new instruction copying operand <var>from</var> to <var>to</var>. */
    Operand move(int from, int to);

    /** Returns the operation the operand performs, or null. */
    BinaryOp toBinaryOp(Operand operand);

    default FlowNode insert(Expression expression, FlowNode after, FlowGraph graph, NodeList2 nodes) {
        return compile(expression, after, graph, nodes);
    }

    default OperandFilter idFilter() {
        return getFilter();
    }

    /** Called between the optimization phases. */
    default void nextPhase() {
        flushOutputSize();
    }
}
