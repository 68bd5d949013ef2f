package app.flow;

import alloc.NodeList2;

public class DataflowAnalyzer extends InterferenceBuilder {

  DataflowAnalyzer(FlowGraph f, NodeList2 l) {
    super(f, l);
    // An entry stays null until collect records a write for that node, so readers must check for
    // null first.
    slotSets = new bits.NodeSet[f.size()];
    // This is the same array as operandSets, not a copy, so it sees every operand that scan
    // registers.
    attrBits = operandSets;
  }

  /** Per node, row node index: the operands the node writes. */
  final bits.NodeSet[] slotSets;
  /** Per operand, the nodes writing it. */
  final bits.IntSet[] attrBits;

  /** Records that <var>node</var> writes <var>operand</var>. */
  void scan(int operand, FlowNode node) {
    registerOperand(operand, node);
  }

  /** Adds <var>operand</var> to the operands <var>node</var> writes. */
  void collect(int operand, FlowNode node) {
    if (slotSets[node.index] == null) {
      slotSets[node.index] = new bits.NodeSet(graph.size(), values.size());
    }
    slotSets[node.index].add(node.index, operand);
  }

  /**
   * Solves the definitions reaching each node in program order.
   * @param f the graph
   * @param in per node, the definitions reaching it (output)
   * @param out per node, the definitions leaving it (output)
   * @param uses per node, the uses its definitions reach (output)
   */
  void computeEntrySets(FlowGraph f, bits.NodeSet[] in, bits.NodeSet[] out, bits.NodeSet[] uses) {
    build(f, in, out, uses);
  }

  /**
   * Solves the definitions that follow each node: per node, the (node,
   * operand) definitions reachable from its exit before being redefined.
   * @param f the graph
   * @param in per node, the definitions following its exit (output)
   * @param out per node, the definitions following its entry (output)
   * @param later per node, a copy of <var>in</var> (output)
   */
  void computeExitSets(FlowGraph f, bits.NodeSet[] in, bits.NodeSet[] out, bits.NodeSet[] later) {
    // Repeats whole passes until none adds a bit. Going from the last node to the first lets most
    // sets settle in a few passes.
    boolean changed = true;
    while (changed) {
      changed = false;
      for (int n = f.size() - 1; n >= 0; n--) {
        final FlowNode node = f.getNodeAt(n);
        // The set after a node's exit is the union of the sets at its successors' entries. Null
        // successors are skipped.
        for (Object next : node.getSuccessors()) {
          if (next != null) {
            changed |= in[node.index].addAll(out[((FlowNode) next).index]);
          }
        }
        final bits.NodeSet exit = in[node.index];
        // A definition passes from exit to entry unless this node writes the same operand itself.
        for (int d = exit.nextSetBit(0); d >= 0; d = exit.nextSetBit(d + 1)) {
          final bits.IntSet defined = exit.get(d);
          for (int v = defined.nextSetBit(0); v >= 0; v = defined.nextSetBit(v + 1)) {
            if (slotSets[node.index] == null || !slotSets[node.index].contains(node.index, v)) {
              changed |= out[node.index].add(d, v);
            }
          }
        }
        // Whatever the node writes always starts at its entry, whether or not it also passes
        // through.
        for (int i = 0; i < node.getSize(); i++) {
          changed |= out[node.index].add(node.index, node.getAttr(i));
        }
      }
    }
    // This copy runs once, after the sets stop changing.
    for (int n = 0; n < f.size(); n++) {
      later[n].addAll(in[n]);
    }
  }
}
