/*
 * Bundles what CostAnalyzer.schedule produced: the rewritten statements, their flow graph, the
 * value numbering used for symbol ids, and the packed ids from ColoringPass, which may be null.
 */
package app.flow;

import alloc.NodeList2;
import java.util.List;

public class ScheduleResult {
   final FlowGraph order;
   final List nodes;
   final NodeList2 symbols;
   final int[] slots;

   ScheduleResult(List nodes, FlowGraph order, NodeList2 symbols, int[] slots) {
      this.nodes = nodes;
      this.order = order;
      this.symbols = symbols;
      this.slots = slots;
   }

   public NodeList2 getSymbols() { return symbols; }
   public int[] getSlots() { return slots; }
}
