package app.flow;

import bits.IntSet;

/**
 * Placement of redundant computations: a work item (a movable instruction
 * computed at several nodes) is computed once into a temporary wherever it
 * is not yet available, and every node computing it copies the temporary.
 *
 * An item is available on entry to a node if it was computed on every path
 * reaching the node and none of its operands was written since.
 */
final class TripleBlock extends NodeIndex {

    /** Per node, the items available at the node: on entry or computed by it. */
    IntSet[] available;
    /** Per node, the items available on entry. */
    private IntSet[] availableIn;
    /** Per node, the items the node computes. */
    private IntSet[] uses;
    /** Per node, the items to compute into their temporaries before the node. */
    private IntSet[] insertions;
    /** Per node, the items whose operands the node writes. */
    private IntSet[] kills;

    TripleBlock(FlowContext context) {
        super(context);
    }

    private int itemCount() {
        return workItems.size();
    }

    /** Records the items each node computes and the items each node kills. */
    void collectItems() {
        final int n = sourceGraph.size();
        uses = new IntSet[n];
        kills = new IntSet[n];
        for (int k = 0; k < n; k++) {
            final FlowNode node = sourceGraph.getNodeAt(k);
            uses[node.index] = new IntSet(itemCount());
            kills[node.index] = new IntSet(itemCount());
            final WorkItem item = nodeFor(node);
            if (item != null) {
                uses[node.index].add(item.index);
            }
        }
        final IntSet[] own = new IntSet[n];
        collectReachable(own, kills);
    }

    /** Solves the items available on entry to each node. */
    void computeAvailability() {
        final int n = sourceGraph.size();
        availableIn = new IntSet[n];
        final IntSet[] availableOut = new IntSet[n];
        for (int k = 0; k < n; k++) {
            availableIn[k] = new IntSet(itemCount());
            availableOut[k] = new IntSet(itemCount());
            availableOut[k].addRange(0, itemCount());
        }
        final FlowNode entry = context.entryNode();
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int k = 0; k < n; k++) {
                final FlowNode node = sourceGraph.getNodeAt(k);
                final IntSet in = new IntSet(itemCount());
                if (node != entry) {
                    boolean first = true;
                    for (Object next : node.getChildren()) {
                        final IntSet out = availableOut[((FlowNode) next).index];
                        if (first) {
                            in.addAll(out);
                            first = false;
                        } else {
                            in.retainAll(out);
                        }
                    }
                }
                availableIn[node.index].assign(in);
                final IntSet out = new IntSet(in);
                out.addAll(uses[node.index]);
                out.removeAll(kills[node.index]);
                changed |= availableOut[node.index].assign(out);
            }
        }
    }

    /** Computes the items available at each node once it computed its own. */
    void computeAnticipation() {
        available = new IntSet[sourceGraph.size()];
        for (int k = 0; k < sourceGraph.size(); k++) {
            available[k] = new IntSet(availableIn[k]);
            available[k].addAll(uses[k]);
        }
    }

    /** Places each item at the nodes computing it where it is not available yet. */
    void computePlacement() {
        insertions = new IntSet[sourceGraph.size()];
        for (int k = 0; k < sourceGraph.size(); k++) {
            insertions[k] = new IntSet(uses[k]);
            insertions[k].removeAll(availableIn[k]);
        }
    }

    IntSet insertionsAt(FlowNode node) {
        return insertions[node.index];
    }

    IntSet usesAt(FlowNode node) {
        return uses[node.index];
    }
}
