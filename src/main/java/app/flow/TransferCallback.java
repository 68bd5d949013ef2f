/*
 * Computes the transfer step that ListScheduler.solve applies to each node, as
 * FlowSolver.computeSets sets it up with reach-in as valid and reach-out as invalid: the mid set
 * gathers the node's in set, adds its valid set, then drops its invalid set, and the result is
 * merged into the out set.
 */
package app.flow;

/**
 * FlowGraph callback used to perform the graph transfer operations.
 */
class TransferCallback extends OperandAssigner implements InflowVisitor {

    final bits.IntSet[] valid;
    final bits.IntSet[] invalid;
    final FlowSolver owner;

    TransferCallback(FlowSolver owner, bits.IntSet[] validSets, bits.IntSet[] invalidSets) {
        this.owner = owner;
        this.valid = validSets;
        this.invalid = invalidSets;
    }

    public boolean propagate(FlowNode node, bits.IntSet[] inSets,
            bits.IntSet[] midSets, bits.IntSet[] outSets) {
        assign(node, inSets, outSets);
        bits.IntSet set = midSets[node.index];
        set.addAll(inSets[node.index]);
        final bits.IntSet check1 = valid[node.index];
        if (check1 != null) {
            set.unionWith(check1);
        }
        // Removal runs after the union, so an index found in both the valid and invalid sets ends
        // up excluded.
        final bits.IntSet check2 = invalid[node.index];
        if (check2 != null) {
            set.removeAll(check2);
        }
        // The result of merging mid into out is what the solver receives for this node.
        return outSets[node.index].addAll(set);
    }

    @Override
    public boolean transfer(FlowNode node, bits.AbstractIntSet[] inSets,
            bits.AbstractIntSet[] midSets, bits.AbstractIntSet[] outSets) {
        return propagate(node, (bits.IntSet[]) inSets,
            (bits.IntSet[]) midSets, (bits.IntSet[]) outSets);
    }
}
