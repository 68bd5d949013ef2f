package app.flow;

import bits.AbstractIntSet;

/**
 * Transfer function of a dataflow problem solved in program order.
 */
interface InflowVisitor {

    /**
     * Recomputes the sets of <var>node</var>.
     * @return true if the sets of the node changed
     */
    boolean transfer(FlowNode node, AbstractIntSet[] inSets,
            AbstractIntSet[] midSets, AbstractIntSet[] outSets);
}
