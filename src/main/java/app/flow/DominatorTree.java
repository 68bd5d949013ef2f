package app.flow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Computes the immediate dominator of every node of a flow graph reachable
 * from its first root, and records it as the node's peer, so that
 * {@link FlowNode#isPeerOf} tells whether one node dominates another.
 * Reversed, it computes the tree of the flow backwards from the entry node,
 * which ends every path (the post-dominators), as the restructuring walks it.
 */
class DominatorTree
{
  private final FlowGraph graph;
  private final boolean   reverse;

  DominatorTree(FlowGraph graph)
  { this(graph, false);
  }

  DominatorTree(FlowGraph graph, boolean reverse)
// With <var>reverse</var> set, the tree of the back links from the entry
// node; the peers of the nodes not reached are cleared as well.
  { this.graph = graph;
    this.reverse = reverse;
  }

  void run()
  { build();
  }

  void build()
  { if (graph.roots.isEmpty())
      return;
    FlowNode start = reverse ? graph.entry : (FlowNode)graph.roots.get(0);
    List<FlowNode> order = new ArrayList<FlowNode>(graph.size());
    int[] position = new int[graph.size()];
    Arrays.fill(position, -1);
    postOrder(start, order, position, new boolean[graph.size()]);
    FlowNode[] idom = new FlowNode[graph.size()];
    idom[start.index] = start;
    boolean changed = true;
    while (changed)
    { changed = false;
      for (int k = order.size() - 1; k >= 0; k -= 1)
      { FlowNode node = order.get(k);
        if (node == start)
          continue;
        FlowNode best = null;
        for (Object next: reverse ? node.getSuccessors() : node.getChildren())
        { FlowNode pred = (FlowNode)next;
          if (pred == null || position[pred.index] < 0 || idom[pred.index] == null)
            continue;
          best = best == null ? pred : intersect(pred, best, idom, position);
        }
        if (best != null && idom[node.index] != best)
        { idom[node.index] = best;
          changed = true;
        }
      }
    }
    for (int k = 0; k < graph.size(); k += 1)
    { FlowNode node = graph.getNodeAt(k);
      if (node == start || (idom[k] == null && reverse))
        node.setPeer(null);
      else if (idom[k] != null)
        node.setPeer(idom[k]);
    }
  }

  private static FlowNode intersect(
    FlowNode first,
    FlowNode second,
    FlowNode[] idom,
    int[] position)
  { while (first != second)
    { while (position[first.index] < position[second.index])
        first = idom[first.index];
      while (position[second.index] < position[first.index])
        second = idom[second.index];
    }
    return first;
  }

  private void postOrder(
    FlowNode node,
    List<FlowNode> order,
    int[] position,
    boolean[] seen)
  { seen[node.index] = true;
    for (Object next: reverse ? node.getChildren() : node.getSuccessors())
    { FlowNode succ = (FlowNode)next;
      if (succ != null && !seen[succ.index])
        postOrder(succ, order, position, seen);
    }
    position[node.index] = order.size();
    order.add(node);
  }
}
