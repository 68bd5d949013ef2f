package app.flow;

import bits.AbstractIntSet;

/**
 * Transfer function of a dataflow problem solved against program order.
 */
interface BackwardVisitor {

    /**
     * Recomputes the sets of <var>node</var>.
     * @return true if the sets of the node changed
     */
    boolean visit(FlowNode node, AbstractIntSet[] inSets,
            AbstractIntSet[] outSets, AbstractIntSet[] transfers);
}
