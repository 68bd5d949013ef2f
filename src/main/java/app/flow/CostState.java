/*
 * Holds one reach query's marked nodes as a bit set over node indexes, plus per-node costs and
 * their total, which CostAnalyzer.computeCost fills in; costs is null until then. Two states over
 * the same graph can be combined, counting each node once at its larger cost.
 */
package app.flow;

import bits.IntSet;

public class CostState {
   int[] costs;
   final FlowGraph graph;
   final IntSet bits;
   int cost;

   public CostState(FlowGraph graph) {
      this.graph = graph;
      this.bits = new IntSet(graph.size());
   }

   public void mark(FlowNode node) {
      assert !isMarked(node);
      bits.add(node.index);
   }

   public boolean isMarked(Instruction node) {
      return bits.contains(node.getIndex());
   }

   public boolean overlaps(CostState other) {
      return bits.intersects(other.bits);
   }

   public FlowGraph getGraph() { return this.graph; }
   public int getCost() { return this.cost; }

   // combined cost takes the larger cost of each node from both states
   public int costWith(CostState other) {
      assert this.graph == other.graph;
      // If either side is empty or both are the same object, the stored total is returned without
      // looping.
      if (other.bits.isEmpty() || this == other) {
         return cost;
      }
      if (bits.isEmpty()) {
         return other.cost;
      }

      assert costs.length == other.costs.length;
      // With costs [2, 5] and [4, 1] the total is 4 + 5 = 9, not the 12 from adding both totals.
      int total = 0;
      for (int i = 0; i < costs.length; ++i) {
         total += Math.max(costs[i], other.costs[i]);
      }

      return total;
   }

   public boolean isEmpty() { return this.bits.isEmpty(); }

   public CostState merge(CostState other) {
      assert this.graph == other.graph;
      // The result may be this or other itself rather than a new state, so changes to it also
      // change that input.
      if (other.bits.isEmpty() || this == other) {
         return this;
      }
      if (bits.isEmpty()) {
         return other;
      }

      CostState result = new CostState(graph);
      result.bits.addAll(bits);
      result.bits.addAll(other.bits);

      assert costs.length == other.costs.length;
      result.costs = new int[costs.length];
      for (int i = 0; i < costs.length; ++i) {
         result.costs[i] = Math.max(costs[i], other.costs[i]);
         result.cost += result.costs[i];
      }

      return result;
   }

   @Override
   public String toString() {
      return bits.toString();
   }
}
