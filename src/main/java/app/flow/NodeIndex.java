package app.flow;

import bits.IntSet;
import codec.IntStack;
import collections.ObjectArrayList;

import java.util.HashMap;
import java.util.Map;

/**
 * Groups the indexed nodes of a FlowGraph into work items by context and
 * records which work items each node belongs to or can reach.
 */
class NodeIndex
{
  protected final FlowGraph sourceGraph;
  protected final FlowContext context;
  protected final Map<Object,WorkItem> nodeMap = new HashMap<>();
  /** The work items by context; the same map as nodeMap. */
  protected final Map<Object,WorkItem> workItems = nodeMap;
  protected final OperandFilter ids;
  /**
   * edgeLists holds, per bound index, the work items registered there; nodeByIndex maps a flow
   * node index to its work item.
   */
  protected final ObjectArrayList edgeLists;
  protected final ObjectArrayList nodeByIndex;

  protected NodeIndex(FlowContext ctx)
  {
    this.context = ctx;
    this.sourceGraph = ctx.cfg;
    this.ids = ctx.graph.idFilter();
    // edgeLists is sized by expression node count, nodeByIndex by flow graph size.
    edgeLists = new ObjectArrayList(IntStack.class, ctx.nodes.count());
    nodeByIndex = new ObjectArrayList(WorkItem.class, sourceGraph.size());
    indexNodes();
  }

  /**
   * Creates one work item per distinct context of the indexed nodes and
   * registers each item under the bounds of the node that created it.
   */
  private void indexNodes()
  {
    for(FlowNode fn : (Iterable<FlowNode>)sourceGraph.nodes){
      if(!isIndexed(fn)){
        continue;
      }
      WorkItem item = nodeMap.get(fn.getContext());
      if(item == null){
        // Item indexes are dense: each new item takes the current item count, giving 0, 1, 2 and
        // so on.
        item = new WorkItem(nodeCount(), fn.getContext(), sourceGraph.size());
        nodeMap.put(fn.getContext(), item);
        // Only the first node of a context registers bounds; later nodes of that context only add
        // to visited.
        int[] bounds = fn.getBounds();
        if(bounds.length > 0){
          for(int i : bounds){
            IntStack list = (IntStack)edgeLists.get(i);
            if(list == null){
              list = new IntStack(10);
              edgeLists.set(i, list);
            }
            list.append(item.index);
          }
        }
      }
      item.visited.add(fn.index);
      nodeByIndex.set(fn.index, item);
    }
  }

  /**
   * For each node, records in map the work item that contains it and, for
   * unstructured nodes, records in targetMap the work items registered
   * under its indexes. Those work items are removed from the node's entry
   * in map.
   */
  protected final void collectReachable(final IntSet[] map, final IntSet[] targetMap)
  {
    // Sets are sized by the number of work items, matching the dense item indexes.
    final int size = nodeMap.size();
    for(FlowNode fn : (Iterable<FlowNode>)sourceGraph.nodes){
      WorkItem item = nodeFor(fn);
      if(item != null){
        IntSet visitorSet = map[fn.index];
        if(visitorSet == null){
          visitorSet = new IntSet(size);
          map[fn.index] = visitorSet;
        }
        visitorSet.add(item.index);
      }
      // Structured nodes record only their own work item, never targets.
      if(fn.isStructured()){
        continue;
      }
      for(int i : fn.getIndexes()){
        IntStack targets = (IntStack)edgeLists.get(i);
        if(targets == null){
          continue;
        }
        IntSet set = targetMap[fn.index];
        if(set == null){
          set = new IntSet(size);
          targetMap[fn.index] = set;
        }
        for(int index = 0; index < targets.size(); ++index){
          set.add(targets.get(index));
          // A node in item 0 whose index lists items 0 and 2 ends with map {} and targetMap {0,
          // 2}.
          if(map[fn.index] != null){
            map[fn.index].remove(targets.get(index));
          }
        }
      }
    }
  }

  final protected WorkItem nodeFor(FlowNode fn)
  {
    return (WorkItem)nodeByIndex.get(fn.index);
  }
  private int nodeCount()
  {
    return nodeMap.size();
  }
  
  /**
   * A node takes part only if the id filter accepts its context.
   */
  protected boolean isIndexed(FlowNode fn)
  {
    return ids.test(fn.getContext());
  }
}
