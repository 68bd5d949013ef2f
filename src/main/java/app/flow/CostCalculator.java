/*
 * Computes per-node costs over a flow graph, depth-first. A node's cost is the largest cost among
 * its marked then-clause and else-clause nodes, plus the cost Evaluator.costOf gives its block.
 * The result is stored in the shared CostState.costs.
 */
package app.flow;

import alloc.SliceException;

class CostCalculator {
   private final Evaluator program;

   public CostCalculator(Evaluator schedule) {
      this.program = schedule;
   }

   // a node costs the most expensive marked node it depends on plus its own cost
   void calculate(FlowNode node, VisitState state) throws SliceException {
      assert !state.isVisited(node);
      // Marking before recursing stops a cycle from re-entering this node; the cycle then reads
      // its partial cost.
      state.markVisited(node);
      for (FlowNode child : (Iterable<FlowNode>) node.getThenClause()) {
         if (state.state.isMarked(child)) {
            if (!state.isVisited(child)) {
               calculate(child, state);
            }
            state.state.costs[node.index] = Math.max(state.state.costs[node.index], state.state.costs[child.index]);
         }
      }
      for (FlowNode child : (Iterable<FlowNode>) node.getElseClause()) {
         if (state.state.isMarked(child)) {
            if (!state.isVisited(child)) {
               calculate(child, state);
            }
            state.state.costs[node.index] = Math.max(state.state.costs[node.index], state.state.costs[child.index]);
         }
      }

      state.state.costs[node.index] += program.costOf(((RegionNode) node.context).block);
   }
}
