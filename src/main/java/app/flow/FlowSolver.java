package app.flow;

/**
 * Dataflow solving over the nodes of the source graph, and the search
 * for the node that defines a given work item.
 */
final class FlowSolver extends NodeIndex {

    FlowSolver(FlowContext context) {
        super(context);
    }


    /**
     * Computes the dataflow sets for each node in the flow graph.
     * @param gen gen sets (output)
     * @param kill kill sets (output)
     * @param live live sets (output)
     */
    void computeSets(bits.IntSet[] gen, bits.IntSet[] kill, bits.IntSet[] live) {
        // collect the reachability sets of every node
        final bits.IntSet[] reachOut = new bits.IntSet[sourceGraph.size()];
        final bits.IntSet[] reachIn = new bits.IntSet[sourceGraph.size()];
        collectReachable(reachOut, reachIn);
        int nodeCount = nodeMap.size();
        bits.IntSet boundSet = new bits.IntSet(nodeCount);
        // The full value set that every non-entry node starts from.
        boundSet.addRange(0, nodeCount);
        // the entry node starts from its reachable set only
        int entryIdx = context.entryNode().index;
        // gen and kill start empty for every node. Only the live sets differ.
        gen[entryIdx] = new bits.IntSet(nodeCount);
        kill[entryIdx] = new bits.IntSet(nodeCount);
        if (reachOut[entryIdx] != null) {
            live[entryIdx] = new bits.IntSet(reachOut[entryIdx]);
        } else {
            live[entryIdx] = new bits.IntSet(nodeCount);
        }
        // every other node starts from the full set
        for (int nodeIdx = 0; nodeIdx < sourceGraph.size(); nodeIdx++) {
            if (nodeIdx == entryIdx) {
                continue;
            }
            final FlowNode node = (FlowNode) sourceGraph.nodes.get(nodeIdx);
            gen[node.index] = new bits.IntSet(nodeCount);
            kill[node.index] = new bits.IntSet(nodeCount);
            live[node.index] = new bits.IntSet(boundSet);
            if (reachIn[node.index] != null) {
                live[node.index].unionWith(reachIn[node.index]);
            }
        }
        // reachIn is passed as the valid sets and reachOut as the invalid sets.
        final TransferCallback visitor = new TransferCallback(this, reachIn, reachOut);
        ListScheduler.solve(sourceGraph, gen, kill, live, visitor);
    }

    /**
     * Searches for a node defining the given value, starting from the
     * last node in the bounds whose gen set contains the value.
     * @param flowGraph the graph to search
     * @param item the value being searched for
     * @param bounds set of node indices being searched
     * @param cutoff nodes at which to stop searching
     * @param genSets gen sets from use-def analysis
     * @param killSets kill sets from use-def analysis
     * @return the index of the node defining the value provided, or -1
     */
    final int findFirstMatch(FlowGraph flowGraph, WorkItem item, bits.IntSet bounds,
            bits.IntSet cutoff, bits.IntSet[] genSets, bits.IntSet[] killSets) {
        FlowNode node = null;
        // find the initial node from which to start the search
        for (int idx = bounds.nextSetBit(0); idx >= 0;
                idx = bounds.nextSetBit(idx + 1)) {
            // Later matches overwrite earlier ones, so the search starts from the highest index in
            // bounds whose gen set holds the item.
            if (genSets[idx].contains(item.index)) {
                node = flowGraph.getNodeAt(idx);
            }
        }
        if (node != null) {
            bits.IntSet seen = new bits.IntSet(flowGraph.size());
            // The start node is added to the caller's cutoff set, which stays changed after the
            // call.
            cutoff.add(node.getIndex());
            // search upwards from the selected node
            return searchFrom(node, item, bounds, cutoff, genSets, killSets, seen);
        }
        return -1;
    }

    /**
     * Recursively searches the parents of the given node for a node
     * defining the given value.
     * @param current the node to search up from
     * @param item the value being searched for
     * @param bounds set of node indices being searched
     * @param cutoff nodes at which to stop searching
     * @param genSets gen sets from use-def analysis
     * @param killSets kill sets from use-def analysis
     * @param visited set of nodes visited previously
     * @return the index of one node defining the value provided, or -1
     */
    private int searchFrom(FlowNode current, WorkItem item, bits.IntSet bounds,
            bits.IntSet cutoff, bits.IntSet[] genSets, bits.IntSet[] killSets,
            bits.IntSet visited) {
        int match = -1;
        for (FlowNode parent : (Iterable<FlowNode>) current.parents) {
            // skip nodes which are irrelevant or previously visited
            if (!visited.contains(parent.index)
                    && killSets[parent.index].contains(item.index)) {
                visited.add(parent.index);
                if (bounds.contains(parent.index)
                        && !cutoff.contains(parent.index)) {
                    // a node whose gen set lacks the value is the match
                    if (!genSets[parent.index].contains(item.index)) {
                        // A first match returns at once, without scanning the remaining parents.
                        return parent.index;
                    } else {
                        // A parent that also generates the item is cut off, but the search still
                        // continues above it.
                        cutoff.add(parent.index);
                    }
                }
                int prior = searchFrom(parent, item, bounds, cutoff, genSets,
                    killSets, visited);
                // all matches found along different paths must agree
                if (match == -1 && prior != -1) {
                    match = prior;
                } else {
                    assert prior == -1 || prior == match;
                }
            }
        }
        return match;
    }
}
