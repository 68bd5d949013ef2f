/*
 * Finds which scheduled statements a set of symbols depends on and what they cost. schedule
 * rewrites the statements, builds a flow graph and receives packed ids through ColoringPass.
 * computeReach marks graph nodes that touch the requested symbols, spreads the marks along owners,
 * loop-backs and true dependencies, then totals costs with CostCalculator. collectNodes keeps only
 * the statements whose blocks were marked.
 */
package app.flow;

import alloc.SliceException;
import alloc.ValueNumbering;
import bits.IntSet;
import expr.Node2;
import expr.Expression;
import expr.ArrayAccess;
import java.util.ArrayList;
import java.util.List;

public class CostAnalyzer {
   private final CostCalculator scheduler;
   
   public CostAnalyzer(Evaluator program) {
      this.scheduler = new CostCalculator(program);
   }

   protected ReachSet buildReachSet(CostState state) {
      ReachSet set = new ReachSet(state.graph.size());
      for (FlowNode node : (Iterable<FlowNode>) state.graph.nodes) {
         if (state.isMarked(node)) {
            // Each marked node's context is cast to RegionNode, and its block is what collectNodes
            // later matches statements against.
            set.add(((RegionNode) node.context).block);
         }
      }
      return set;
   }

   public ScheduleResult schedule(List<Node2> statements) {
      // One rewritten node is added per input statement, so nodes ends up the same length as
      // statements.
      List<Node2> nodes = new ArrayList<>(statements.size() * 3 / 2);
      CopyRewriter rewriter = new CopyRewriter();
      for (Node2 node : statements) {
         nodes.add(rewriter.visit(node, null));
      }

      // ColoringPass writes the packed ids into holder[0] from recordIndices during buildGraph; it
      // stays null if that hook is not called.
      int[][] holder = new int[1][];
      Structurer analyzer = new ColoringPass(this, holder);
      ValueNumbering numbering = new ValueNumbering();

      FlowGraph graph = analyzer.buildGraph(nodes, numbering);
      return new ScheduleResult(nodes, graph, numbering, holder[0]);
   }

   public CostState computeReach(ScheduleResult result, IntSet symbols) throws SliceException {
      CostState state = new CostState(result.order);
      // Nodes are scanned from last to first and marked ones are skipped, so nodes already reached
      // from a later node are not examined again.
      for (int i = result.order.nodes.size() - 1; i >= 0; --i) {
         FlowNode node = (FlowNode) result.order.nodes.get(i);
         if (state.isMarked(node)) {
            continue;
         }

         for (int j = 0; j < node.getSize(); ++j) {
            int id = node.getAttr(j);
            if (symbols.contains(id)) {
               markReachable(node, state);
            } else {
               // an array element also counts when its array is one of the requested symbols
               Expression symbol = result.symbols.get(id);
               if (symbol instanceof ArrayAccess) {
                  // The array's id comes from result.symbols.countOf. For a[i], the node is marked
                  // when the id of a is requested, even though a[i] has its own id.
                  int parent = result.symbols.countOf(((ArrayAccess)symbol).getArray());
                  if (symbols.contains(parent)) {
                     markReachable(node, state);
                  }
               }
            }
         }
      }

      computeCost(state);
      return state;
   }

   public CostState computeReachFor(ScheduleResult result, int... ids) throws SliceException {
      return computeReach(result, new IntSet(ids));
   }

   /**
    * Marks node, then recursively follows its owner and the predecessors and successors linked by
    * a TRUE_DEP edge. It also follows the loop-back children of the node and of its sibling, but
    * only when the node's own isMarked flag is set. Each step checks the state first, so a node is
    * entered once.
    */
   private void markReachable(FlowNode node, CostState state) {
      state.mark(node);
      if (node.owner != null && !state.isMarked(node.owner)) {
         markReachable(node.owner, state);
      }

      if (node.isMarked()) {
         for (FlowNode child : (Iterable<FlowNode>) node.children) {
            if (!state.isMarked(child) && node.isLoopBack(child)) {
               markReachable(child, state);
            }
         }
         for (FlowNode child : (Iterable<FlowNode>) node.getSibling().children) {
            if (!state.isMarked(child) && node.isLoopBack(child)) {
               markReachable(child, state);
            }
         }
      }

      if (node.incoming != null) {
         for (FlowNode pred : (Iterable<FlowNode>) node.incoming) {
            // The dependency kind is read from the predecessor's outgoing map entry for this node.
            if (!state.isMarked(pred) && pred.outgoing.get(node).containsKey(Dependency.TRUE_DEP)) {
               markReachable(pred, state);
            }
         }
      }

      if (node.outgoing != null) {
         for (FlowNode succ : (Iterable<FlowNode>) node.outgoing) {
            if (!state.isMarked(succ) && succ.incoming.get(node).containsKey(Dependency.TRUE_DEP)) {
               markReachable(succ, state);
            }
         }
      }
   }

   private int computeCost(CostState state) throws SliceException {
      // Costs are reallocated on every run, so any earlier costs in the state are discarded.
      state.costs  = new int[state.graph.size()];
      state.cost = 0;

      VisitState visitState = new VisitState(state);
      for (FlowNode node : (Iterable<FlowNode>) state.graph.nodes) {
         if (state.isMarked(node)) {
            if (!visitState.isVisited(node)) {
               scheduler.calculate(node, visitState);
            }
            // Each marked node adds its own accumulated cost, which already includes its costliest
            // marked dependency. With A (own cost 2) depending on B (own cost 3), costs are B=3
            // and A=5, and the total is 8.
            state.cost += visitState.state.costs[node.index];
         }
      }

      return state.cost;
   }

   public List collectNodes(ScheduleResult result, CostState state) {
      ReachSet set = buildReachSet(state);
      List<Node2> nodes = new ArrayList<>(result.nodes.size());
      for (Node2 node : (List<Node2>) result.nodes) {
         // ReachSet.contains also resolves wrapped single-argument lists and binding lists. Each
         // kept statement is then filtered by a ReachFilter over the same set.
         if (set.contains(node)) {
            nodes.add(node.filter(new ReachFilter(this, set)));
         }
      }
      return nodes;
   }
}
