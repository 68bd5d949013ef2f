package app.flow;

import bits.IntSet;

/**
 * Base of the dataflow callbacks: computes the set flowing into a node as
 * the intersection of the sets flowing out of the nodes that precede it.
 */
abstract class OperandAssigner {

    /**
     * Sets <var>inSets</var> of the node to the intersection of
     * <var>outSets</var> of its predecessors; a node without predecessors
     * keeps its set.
     * @return true if the set changed
     */
    boolean assign(FlowNode node, IntSet[] inSets, IntSet[] outSets) {
        IntSet meet = null;
        for (Object next : node.getChildren()) {
            final FlowNode pred = (FlowNode) next;
            final IntSet out = outSets[pred.index];
            if (out == null) {
                continue;
            }
            if (meet == null) {
                meet = out.copy();
            } else {
                meet.retainAll(out);
            }
        }
        if (meet == null) {
            return false;
        }
        return inSets[node.index].assign(meet);
    }

    /** Same as {@link #assign}, the transfer sets being the outgoing ones. */
    boolean applyTransfer(FlowNode node, IntSet[] inSets, IntSet[] transfers) {
        return assign(node, inSets, transfers);
    }
}
