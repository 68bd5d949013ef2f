/*
 * Performs the per-node transfer step for ListScheduler.solve in propagateConstants. After
 * applyTransfer, a node's out set is its in set minus its kill set, plus the node itself if it is
 * a direct node. That out set is stored into the node's transfer set, and whatever assign returns
 * is passed back to the solver.
 */
package app.flow;

import bits.AbstractIntSet;
import bits.IntSet;

class LivenessCallback extends OperandAssigner implements BackwardVisitor {
  /**
   * Kill sets from propagateConstants; an entry may be null for a node with no operands.
   */
  final IntSet[] liveSets;
  final IntSet keepSet;
   final IrOptimizer owner;

  LivenessCallback(IrOptimizer outer, IntSet[] terminalSets, IntSet directOps) {
    this.owner = outer;
    this.liveSets = terminalSets;
    this.keepSet = directOps;
  }

  public boolean updateLiveness(FlowNode node, IntSet[] inSets, IntSet[] outSets, IntSet[] transfers) {
    this.applyTransfer(node, inSets, transfers);
    IntSet out = outSets[node.index];
    out.assign(inSets[node.index].copy());
    IntSet terminal = this.liveSets[node.index];
    if (terminal != null) {
      out.removeAll(terminal);
    }

    if (this.keepSet.contains(node.index)) {
      out.add(node.index);
    }

    return transfers[node.index].assign(out);
  }

  @Override
  public boolean visit(FlowNode node, AbstractIntSet[] inSets, AbstractIntSet[] outSets, AbstractIntSet[] transfers) {
    return updateLiveness(node, (IntSet[]) inSets, (IntSet[]) outSets, (IntSet[]) transfers);
  }
}
