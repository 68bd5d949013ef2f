/*
 * Records which nodes one cost pass has computed, by node index, separately from the reach marks
 * in the CostState it wraps.
 */
package app.flow;

import bits.IntSet;

class VisitState {
   final CostState state;
   final IntSet visited;

   VisitState(CostState state) {
      this.state = state;
      this.visited = new IntSet(state.graph.size());
   }

   boolean isVisited(FlowNode node) {
      return visited.contains(node.index);
   }

   void markVisited(FlowNode node) {
      visited.add(node.index);
   }
}
