package app.flow;

import collections.IdentityHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Collects candidate and visited nodes and redirects the candidates to a
 * new parent.
 */
final class NodeCollector extends NodeVisitor
{
  /**
   * Kept in accept order; duplicates are not filtered.
   */
  private final List candidates = new ArrayList(2);
  private final List collected = new ArrayList(2);

  @Override
  void visit(FlowNode fn)
  {
    collected.add(fn);
  }

  /**
   * Records fn as a candidate.
   */
  @Override
  boolean accept(FlowNode fn)
  {
    candidates.add(fn);
    return true;
  }

  public Iterable<FlowNode> getCollected()
  {
    return collected;
  }

  public Iterable<FlowNode> getCandidates()
  {
    return candidates;
  }

  /**
   * Returns null when the candidates' parents do not reduce to one root, or when there are no
   * candidates.
   */
  FlowNode findRoot()
  {
    RootFinder rf = new RootFinder();
    for(FlowNode fn : (List<FlowNode>)candidates){
      if(!rf.accept(fn)){
        return null;
      }
    }
    return rf.mostCommon();
  }

  boolean hasCandidates()
  {
    return candidates.size() > 0;
  }

  /**
   * Terminal means following siblings of structured nodes reaches an entry node; a revisited node
   * ends the walk as not terminal.
   */
  private boolean isTerminal(FlowNode node)
  {
    return followsChain(node, new IdentityHashSet());
  }

  private boolean followsChain(FlowNode node, Set set)
  {
    if(node.isEntry()){
      return true;
    }
    if(node.isStructured()){
      final FlowNode next = node.getSibling();
      if(!set.contains(next)){
        set.add(next);
        return followsChain(next, set);
      }
    }
    return false;
  }

  /**
   * Chooses a parent among the candidates' parents, points the
   * non-terminal candidates with that parent to skipNode and returns
   * the chosen parent.
   *
   * @return the parent
   */
  FlowNode redirectTo(FlowNode skipNode)
  {
    assert !candidates.isEmpty();
    FlowNode result = null;
    FlowNode fn;
    // First, we try and find any node that doesn't have structured flow.
    for(int i = candidates.size() - 1; i >= 0; --i){
      fn = (FlowNode)candidates.get(i);
      if(fn.isStructured()){    //Skip
        continue;
      }
      if(fn.isEntry()){         //Skip
        continue;
      }
      if(fn != fn.parent){
        result = fn.parent;
      }
    }
    // Fallback: the parent of the first non-terminal candidate, tried only if the first candidate
    // is not its own parent.
    if(result == null && candidates.get(0) != ((FlowNode)candidates.get(0)).parent){
      for(int i = 0; i < candidates.size(); ++i){
        fn = (FlowNode)candidates.get(i);
        if(!isTerminal(fn)){
          result = fn.parent;
          break;
        }
      }
    }
    // Only non-terminal candidates under the chosen parent move; others keep their parents.
    for(FlowNode n : (List<FlowNode>)candidates){
      if(!isTerminal(n) && n != n.parent){
        assert result != null;
        if(result == n.parent){
          n.setParent(skipNode);
        }
      }
    }
    return (result != null ? result : ((FlowNode)candidates.get(0)).parent);
  }

  /**
   * Terminal candidates keep their parent unless skipNode is null, in which case every candidate
   * gets a null parent.
   */
  void redirectAll(FlowNode skipNode)
  {
    assert !candidates.isEmpty();
    // Requires the candidates to share one resolvable root.
    assert findRoot() != null;
    for(FlowNode n : (List<FlowNode>)candidates){
      if(isTerminal(n) && skipNode != null){
        continue;
      }
      n.setParent(skipNode);
    }
  }

  @Override
  public String toString()
  {
    return candidates.toString();
  }
}
