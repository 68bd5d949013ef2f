package app.flow;

import bits.AbstractIntSet;
import bits.IntSet;

/**
 * Liveness of operands: an operand is live out of a node if a node after it
 * may read it before it is written again.  Per node, the solver keeps the
 * live-in set, a scratch set and the live-out set.
 */
class ForwardAssigner extends OperandAssigner implements InflowVisitor {

    /** Per node, the operands it writes (null for none). */
    final IntSet[] writeSets;
    /** Per node, the operands it reads (null for none). */
    final IntSet[] readSets;

    ForwardAssigner(IntSet[] writeSets, IntSet[] readSets) {
        this.writeSets = writeSets;
        this.readSets = readSets;
    }

    @Override
    public boolean transfer(FlowNode node, AbstractIntSet[] inSets,
            AbstractIntSet[] midSets, AbstractIntSet[] outSets) {
        final IntSet out = (IntSet) outSets[node.index];
        boolean changed = false;
        for (Object next : node.getSuccessors()) {
            final FlowNode succ = (FlowNode) next;
            if (succ != null) {
                changed |= out.addAll((IntSet) inSets[succ.index]);
            }
        }
        final IntSet mid = (IntSet) midSets[node.index];
        mid.assign(out);
        if (writeSets[node.index] != null) {
            mid.removeAll(writeSets[node.index]);
        }
        if (readSets[node.index] != null) {
            mid.addAll(readSets[node.index]);
        }
        changed |= ((IntSet) inSets[node.index]).addAll(mid);
        return changed;
    }
}
