package app.flow;

import bits.IntSet;

/**
 * The dataflow solver: applies a transfer function to the nodes of a flow
 * graph until no set changes any more.
 */
final class ListScheduler {

    private ListScheduler() {
    }

    /** Solves a problem visiting the nodes in program order. */
    static void solve(FlowGraph graph, IntSet[] inSets, IntSet[] midSets,
            IntSet[] outSets, InflowVisitor visitor) {
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int i = 0; i < graph.size(); i++) {
                changed |= visitor.transfer(graph.getNodeAt(i), inSets, midSets, outSets);
            }
        }
    }

    /** Solves a problem visiting the nodes against program order. */
    static void solve(FlowGraph graph, IntSet[] inSets, IntSet[] outSets,
            IntSet[] transfers, BackwardVisitor visitor) {
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int i = graph.size() - 1; i >= 0; i--) {
                changed |= visitor.visit(graph.getNodeAt(i), inSets, outSets, transfers);
            }
        }
    }
}
