package app.flow;

import alloc.NodeList2;
import bits.IntSet;
import bits.NodeSet;

/**
 * Records which nodes write and read each operand, and computes the
 * reaching definitions: for each node, the (node, operand) definitions
 * reaching it, and the (node, operand) uses its own definitions reach.
 */
class InterferenceBuilder {

    final FlowGraph graph;
    final NodeList2 values;
    /** Per operand, the nodes writing it. */
    final IntSet[] operandSets;
    /** Per operand, the nodes reading it. */
    final IntSet[] slotSets;

    InterferenceBuilder(FlowGraph graph, NodeList2 values) {
        this.graph = graph;
        this.values = values;
        this.operandSets = new IntSet[values.size()];
        this.slotSets = new IntSet[values.size()];
    }

    private static void addTo(IntSet[] sets, int operand, int index, int size) {
        if (sets[operand] == null) {
            sets[operand] = new IntSet(size);
        }
        sets[operand].add(index);
    }

    /** Records that <var>node</var> writes <var>operand</var>. */
    void registerOperand(int operand, FlowNode node) {
        addTo(operandSets, operand, node.index, graph.size());
    }

    /**
     * Records that <var>node</var> also writes the aliases of the operand it
     * writes.
     */
    void linkOperand(int operand, FlowNode node) {
        if (node.aliasInfo == null) {
            return;
        }
        IntSet aliases = node.aliasInfo.getSet(operand, 3);
        for (int a = aliases.nextSetBit(0); a >= 0; a = aliases.nextSetBit(a + 1)) {
            addTo(operandSets, a, node.index, graph.size());
        }
    }

    /**
     * Records the readers of every operand and solves the reaching
     * definitions.
     * @param flow the graph
     * @param predSets per node, the definitions reaching it (output)
     * @param midSets per node, the definitions leaving it (output)
     * @param succSets per node, the uses its definitions reach (output)
     */
    void build(FlowGraph flow, NodeSet[] predSets, NodeSet[] midSets, NodeSet[] succSets) {
        for (int n = 0; n < flow.size(); n++) {
            final FlowNode node = flow.getNodeAt(n);
            for (int i = 0; i < node.getSlots(); i++) {
                addTo(slotSets, node.getFlagValue(i), node.index, flow.size());
            }
        }
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int n = 0; n < flow.size(); n++) {
                final FlowNode node = flow.getNodeAt(n);
                final NodeSet in = predSets[node.index];
                for (Object next : node.getChildren()) {
                    changed |= in.addAll(midSets[((FlowNode) next).index]);
                }
                final NodeSet out = midSets[node.index];
                for (int d = in.nextSetBit(0); d >= 0; d = in.nextSetBit(d + 1)) {
                    final IntSet defined = in.get(d);
                    for (int v = defined.nextSetBit(0); v >= 0; v = defined.nextSetBit(v + 1)) {
                        if (!writes(node, v)) {
                            changed |= out.add(d, v);
                        }
                    }
                }
                for (int i = 0; i < node.getSize(); i++) {
                    changed |= out.add(node.index, node.getAttr(i));
                }
            }
        }
        for (int n = 0; n < flow.size(); n++) {
            final FlowNode node = flow.getNodeAt(n);
            final NodeSet in = predSets[node.index];
            for (int i = 0; i < node.getSlots(); i++) {
                final int v = node.getFlagValue(i);
                for (int d = in.nextSetBit(0); d >= 0; d = in.nextSetBit(d + 1)) {
                    if (in.contains(d, v)) {
                        succSets[d].add(node.index, v);
                    }
                }
            }
        }
    }

    /** True if <var>node</var> writes <var>operand</var>. */
    private boolean writes(FlowNode node, int operand) {
        return operandSets[operand] != null && operandSets[operand].contains(node.index);
    }
}
