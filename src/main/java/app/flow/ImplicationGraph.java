/*
 * Keeps, for each node index, one lazily created target set per edge kind in a size-by-four table.
 * Edges are added with addEdge and read back through getSet or unionInto. The first request for
 * the combined kind builds that set and caches it in its slot. toString lists only nodes that have
 * edges, marking equality targets with "!" and implication targets with "?".
 */
package app.flow;

import bits.IntSet;

/**
 * Per-node sets of implication (kind 1) and equality (kind 2) edges; kind 3
 * is the lazily built union of both.
 */
class ImplicationGraph implements BitSetRow
{
  private final IntSet emptySet;

  private final IntSet[][] edges;
  /**
   * Four slots let kinds 1 to 3 index a row directly, so slot 0 is not used by those kinds.
   */
  private static final int TYPE_COUNT = 4;
  private static final int IMPLIES_KIND = 1;
  private static final int EQUATES_KIND = 2;
  private static final int BOTH_KIND = IMPLIES_KIND | EQUATES_KIND;

  ImplicationGraph(int size)
  {
    emptySet = new IntSet(size);
    edges = new IntSet[size][TYPE_COUNT];
  }

  private IntSet getOrCreateSet(final int index, int type)
  {
    IntSet rv = edges[index][type];
    if(rv == null){
      rv = new IntSet(edges.length);
      edges[index][type] = rv;
    }
    return rv;
  }

  @Override
  public void unionInto(int index, final IntSet set, int id)
  {
    // Once built, the kind-3 set is cached and not rebuilt. Edges added to a node afterwards may
    // be missing from it, so all addEdge calls should come before any kind-3 read.
    if(edges[index][id] == null){
      if(id == BOTH_KIND){
        edges[index][id] = combinedSet(index);
      }else{
        return;
      }
    }
    set.addAll(edges[index][id]);
  }

  @Override
  public IntSet getSet(int index, int id)
  {
    assert edges[index] != null;
    if(edges[index][id] == null){
      if(id == BOTH_KIND){
        edges[index][id] = combinedSet(index);
      }else{
        // The shared emptySet is returned for every missing kind-1 or kind-2 set, so writing into
        // the result would change all such lookups.
        return emptySet;
      }
    }
    return edges[index][id];
  }

  private IntSet combinedSet(int index)
  {
    final IntSet implies = edges[index][IMPLIES_KIND];
    final IntSet equates = edges[index][EQUATES_KIND];
    if(implies != null){
      if(equates != null){
        // Copy the larger set and add the smaller one to it.
        final IntSet rv;
        // Copying the larger set means fewer elements are added afterwards; with sizes 5 and 2,
        // the five-element set is copied and two elements are added.
        if(implies.size() > equates.size()){
          rv = implies.copy();
          rv.addAll(equates);
        }else{
          rv = equates.copy();
          rv.addAll(implies);
        }
        return rv;
      }
      // With only one kind present, the same set object is returned rather than a copy, so the
      // kind-3 slot aliases it.
      return implies;
    }else if(equates != null){
      return equates;
    }
    return emptySet;
  }

  void addEdge(int from, int type, int to)
  {
    assert from != to;
    IntSet ids = getOrCreateSet(from, type);
    ids.add(to);
  }


  @Override
  public String toString()
  {
    // A graph of size one prints as [] whatever edges it holds.
    if(edges.length - 1 == 0){
      return "[]";
    }
    StringBuilder b = new StringBuilder(100);
    for(int i = 0; i < edges.length; ++i){
      // TWINS
      final IntSet twins = edges[i][EQUATES_KIND];
      final IntSet greaterThan = edges[i][IMPLIES_KIND];
      if(twins == null && greaterThan == null){
        continue;
      }
      b.append(i).append(" => [");
      int mark = b.length();
      if(twins != null){
        for(int n = twins.next(0); n >= 0; n = twins.next(n + 1)){
          if(b.length() > mark){
            b.append(", ");
          }
          b.append(n).append("!");
        }
      }
      if(greaterThan != null){
        for(int n = greaterThan.next(0); n >= 0; n = greaterThan.next(n + 1)){
          if(b.length() > mark){
            b.append(", ");
          }
          b.append(n).append("?");
        }
      }
      b.append("]");
      if(i != edges.length - 1){
        if(twins != null || greaterThan != null){
          b.append("\n");
        }
      }
    }
    return b.toString();
  }

}
