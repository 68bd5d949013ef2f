/*
 * Builds an ImplicationGraph over the expression nodes of a FlowContext and installs it on every
 * control-flow node. buildGraph first places each Wrapper term into a forest of GraphNode2 trees,
 * keyed by index in a map, hanging it below the node for its unwrapped expression. It then walks
 * each tree once, guarded by a marker set, adding two-way implication edges between a node and its
 * descendants. For sibling pairs it adds an equality edge when derived offsets and widths match,
 * an implication edge when the terms may overlap, and no edge when they provably cannot. run is
 * the entry point.
 */
package app.flow;

import expr.ColumnRef2;
import expr.Expression;
import expr.LongLiteral;
import expr.Wrapper;

import bits.IntSet;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ImplicationGraphBuilder
{
  private final FlowContext context;

  ImplicationGraphBuilder(FlowContext context)
  {
    this.context = context;
  }

  /**
   * Each child is expanded first if unmarked, then paired with every later sibling, linked both
   * ways to n, and linked to all of its own descendants through addListImplications.
   */
  private void addChildImplications(final ImplicationGraph g, final GraphNode2 n, IntSet markerSet)
  {
    if(n.children != null){
      for(int i = 0; i < n.children.size(); ++i){
        final GraphNode2 left = (GraphNode2)n.children.get(i);
        assert left.parent == n;
        if(!markerSet.contains(left.index)){
          markerSet.add(left.index);
          addChildImplications(g, left, markerSet);
        }
        // Next, add implications for all of the left/right combinations
        for(int j = i + 1; j < n.children.size(); ++j){
          final GraphNode2 right = (GraphNode2)n.children.get(j);
          assert right.parent == n;
          // Each sibling's children are compared with the other sibling only when the pair got an
          // edge, so provably disjoint pairs prune that search.
          if(tryAddPairEdge(g, left, right)){
            if(right.children != null){
              addReverseImplications(g, left, right.children, markerSet);
            }
            if(left.children != null){
              addReverseImplications(g, right, left.children, markerSet);
            }
          }
        }
        g.addEdge(n.index, 1, left.index);
        g.addEdge(left.index, 1, n.index);
        if(left.children != null){
          addListImplications(g, n, left.children, markerSet);
        }
      }
    }
  }

  /**
   * Returns true when an equality or implication edge was added. With both terms derived to
   * constants, equal offsets and widths give equality, while different offsets give an edge only
   * if the ranges overlap. Otherwise a constant difference of 8 with a right width of 4 drops the
   * edge, a width of 12 keeps it, and a zero or non-constant difference always keeps it.
   */
  private boolean tryAddPairEdge(final ImplicationGraph g, final GraphNode2 left, final GraphNode2 right)
  {
    Expression l = context.tempFilter.derive(left.term);
    Expression r = context.tempFilter.derive(right.term);
    boolean addEdge = true;
    if(l instanceof LongLiteral && r instanceof LongLiteral){
      int leftOffset = ((LongLiteral)l).toInt();
      int rightOffset = ((LongLiteral)r).toInt();
      if(leftOffset == rightOffset){
        // Equal offsets with different widths fall through to an implication edge, since both
        // ranges still start at the same place.
        if(context.width(left.term) == context.width(right.term)){
          // Same offset and same width: the terms are equal
          g.addEdge(left.index, 2, right.index);
          g.addEdge(right.index, 2, left.index);
          return true;
        }
      }else if(!overlaps(left.term, leftOffset, right.term, rightOffset)){
        addEdge = false;
      }
    }else{
      // When adding an edge, we want to exclude edges for memory
      // addresses that can't overlap with other memory addresses.
      Expression result = context.tempFilter.difference(left.term, right.term);
      if(result instanceof LongLiteral){
        int offset = ((LongLiteral)result).toInt();
        if(offset > 0){
          if(context.width(right.term) <= offset){
            addEdge = false;
          }
        }else if(offset < 0){
          if(context.width(left.term) <= -offset){
            addEdge = false;
          }
        }
      }
    }
    if(addEdge){
      g.addEdge(left.index, 1, right.index);
      g.addEdge(right.index, 1, left.index);
      return true;
    }
    return false;
  }

  /**
   * Links n both ways to every node of list and, recursively, of their subtrees, so an ancestor
   * gets implication edges to all its descendants. Unmarked nodes also have their own subtree
   * processed here.
   */
  private void addListImplications(final ImplicationGraph g, final GraphNode2 n, final List list, 
                                   IntSet markerSet)
  {
    for(GraphNode2 gn : (List<GraphNode2>)list){
      g.addEdge(n.index, 1, gn.index);
      g.addEdge(gn.index, 1, n.index);
      if(!markerSet.contains(gn.index)){
        markerSet.add(gn.index);
        addChildImplications(g, gn, markerSet);
      }
      if(gn.children != null){
        addListImplications(g, n, gn.children, markerSet);
      }
    }
  }

  /**
   * Adds pair edges between n and each node of the list, descending into
   * the children of every node that got an edge.
   */
  private void addReverseImplications(final ImplicationGraph g, final GraphNode2 n, 
                                      final List list, IntSet markerSet)
  {
    for(GraphNode2 gn : (List<GraphNode2>)list){
      if(tryAddPairEdge(g, n, gn)){
        if(gn.children != null){
          addReverseImplications(g, n, gn.children, markerSet);
        }
        // When gn is not a direct child of n, n's own children are also paired with gn, but those
        // results are not followed further.
        if(n != gn.parent){
          // Also add implications for the children of n.
          if(n.children != null){
            for(GraphNode2 gn2 : (List<GraphNode2>)n.children){
              tryAddPairEdge(g, gn2, gn);
            }
          }
        }
      }
    }
  }

  void run()
  {
    buildGraph();
  }

  /**
   * True when either range starts strictly inside the other. Offsets 4 and 0 with a right width of
   * 8 overlap, while 8 and 0 do not. Equal offsets never count here and are handled by the caller.
   */
  private boolean overlaps(Expression left, int leftOffset, Expression right, int rightOffset)
  {
    int leftSize = context.width(left);
    int rightSize = context.width(right);
    return (leftOffset > rightOffset && leftOffset < rightOffset + rightSize)
         || (rightOffset > leftOffset && rightOffset < leftOffset + leftSize);
  }

  /**
   * Finds or creates the node for the given term and attaches it below the
   * node of its unwrapped expression.
   */
  private GraphNode2 findNode(Wrapper term, int index, Map map)
  {
    // Existing nodes are reused, so each index has at most one node in map.
    GraphNode2 rv = (GraphNode2)map.get(index);
    if(rv != null){
      return rv;
    }
    Expression e = context.unwrap(term);
    GraphNode2 parent = null;
    int depth = context.nodes.depthOf(e);
    // For a depth-0 base expression, a non-Wrapper base yields no node, and a Wrapper base hangs
    // below the node at its base index. Other depths use the depth value as the parent's map key.
    if(depth == 0){
      // Base expression
      if(!(e instanceof Wrapper)){
        // A null return here makes a recursive caller create the parent node itself.
        return null;
      }
      int baseIndex = context.nodes.baseIndexOf(e);
      parent = findNode((Wrapper)e, baseIndex, map);
      if(parent == null){
        parent = createNode(e, baseIndex, map);
      }
    }else{
      if(e instanceof Wrapper){
        parent = findNode((Wrapper)e, depth, map);
        if(parent == null){
          parent = createNode(e, depth, map);
        }
      }else{
        parent = createNode(e, depth, map);
      }
    }
    GraphNode2 rv2 = parent.findChild(index);
    if(rv2 == null){
      rv2 = createNode(term, index, map);
      parent.addChild(rv2);
    }
    return rv2;
  }

  private GraphNode2 createNode(Expression e, int index, Map map)
  {
    GraphNode2 parent;
    parent = (GraphNode2)map.get(index);
    if(parent == null){
      // ColumnRef2 terms get a TaggedGraphNode, whose addChild passes children up to its own
      // parent.
      if(e instanceof ColumnRef2){
        parent = new TaggedGraphNode(e, index);
      }else{
        parent = new GraphNode2(e, index);
      }
      map.put(index, parent);
    }
    return parent;
  }

  private void buildGraph()
  {
    int size = context.nodes.count();
    Map<Integer,GraphNode2> r = new HashMap<>(size);

    // Build the node tree of all wrapper terms, then derive the edges from it.
    for(int i = 1; i < size; ++i)
    {
      // Index 0 is skipped, and only Wrapper terms enter the tree.
      final Expression e = context.nodes.at(i);
      if(e instanceof Wrapper){
        findNode((Wrapper)e, i, r);
      }
    }
    assert size <= context.nodes.count();
    // The graph and marker set are sized from the count read again after tree building.
    final ImplicationGraph graph = new ImplicationGraph(context.nodes.count());
    IntSet markerSet = new IntSet(context.nodes.count());
    for(GraphNode2 n : (Collection<GraphNode2>)r.values()){
      // Every node, not only roots, is in the map, so the marker set keeps each subtree from being
      // expanded more than once.
      if(!markerSet.contains(n.index)){
        markerSet.add(n.index);
        addChildImplications(graph, n, markerSet);
      }
    }
    // All flow nodes share the one graph object as both use set and alias info.
    for(FlowNode fn : (Iterable<FlowNode>)context.cfg.nodes){
      fn.useSet = graph;
      fn.aliasInfo = graph;
    }
  }
}
