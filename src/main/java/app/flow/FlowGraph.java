package app.flow;

import bits.IntSet;
import collections.CopyableList;
import collections.ObjectArrayList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Every node created through addNode sits in nodes with index equal to its position. After a
 * removal pass, the survivors are renumbered so this stays true. Top-level nodes are also listed
 * in roots, and clause members in their owner's lists.
 */
public final class FlowGraph implements Iterable<Instruction>, Successors
/*******************************************************************************
 * The graph container for the nodes of a flow graph.  It consists of nodes
 * representing statements as well as predicate nodes representing control
 * conditions.  A predicate node has two <i>clauses</i> (lists) and is the
 * owner of every node in the two clauses.
 ******************************************************************************/
{
  final CopyableList  roots     = new ObjectArrayList(FlowNode.class, 100
                                                     );
  /**
   * The entry node is not passed to addNode, so it is neither in nodes nor in roots.
   */
  final StatementNode entry;
  final CopyableList  nodes     = new ObjectArrayList(FlowNode.class, 100
                                                     );
  Set                 nodeSet   = null;


  public FlowGraph(Operand node)
// Initialize the FlowGraph with an entry node for the given node.
  { entry = new StatementNode(node);
  }

  /**
   * The false flag only keeps the mark on the source. relinkNode always places dest just before
   * source in the source's list.
   */
  void insertAfter(
    FlowNode dest,
    FlowNode source)
// Insert a block into the graph after the specified source node.  The source
// node must be marked.
  { assert source.isMarked();
    insertNode(dest, null, source, false);
  }

  void addNode(
    FlowNode node)
// Append a node to the flow graph.
  { node.index = nodes.size();
    nodes.add(node);
  }

  void insertNode(
    FlowNode dest,
    NodeCollector next,
    FlowNode source,
    boolean preceding)
// Insert a block into a relationship with a specified node.  The children of
// the source node are linked to the new node.  If <var>preceding</var> is set
// and the source is marked, the mark moves to the new node.
  { dest.index = nodes.size();
    relinkNode(dest, next, source);
    nodes.add(dest);
    if (preceding && source.isMarked())
    { source.setMarked(false);
      dest.setMarked(true);
    }
  }

  public FlowGraph self()
  { return this;
  }

  @Override final public CopyableList getRoots()
// Return the roots of this successor graph.
  { return roots;
  }

  final public FlowNode getEntry()
// Return the entry node of this flow graph.
  { assert entry != null;
    return entry;
  }

  public FlowNode getNodeAt(
    int i)
// Return the node at index <var>i</var> within the node list.
  { return (FlowNode)nodes.get(i);
  }

  @Override final public int size()
  { return nodes.size();
  }

  @Override public CopyableList getNodes()
  { return nodes;
  }

  /**
   * setInFirstList and setInSecondList assert the opposite flag is clear, so dest must arrive with
   * no list flag for the other clause.
   */
  private void insertIntoParentList(
    FlowNode dest,
    FlowNode anchor,
    boolean  preceding)
// Place <var>dest</var> next to <var>anchor</var> in the clause or root list
// holding the anchor.
  { if (anchor.owner != null)
    { List list = null;
      if (anchor.isInFirstList())
      { list = anchor.owner.firstList;
        dest.setInFirstList(true);
      }
      else
      { assert anchor.isInSecondList();
        list = anchor.owner.secondList;
        dest.setInSecondList(true);
      }
      int k = list.indexOf(anchor);
      assert k >= 0;
      if (preceding)
        list.add(k, dest);
      else
        list.add(k+1, dest);
      dest.setOwner(anchor.owner);
      if (k == 0 && preceding)
      // The new node now starts the clause, so it takes over the owner's
      // back link.
      { anchor.removeChild(anchor.owner);
        dest.addChild(anchor.owner);
      }
    }
    else
    { int k = roots.indexOf(anchor);
      assert k >= 0;
      dest.setOwner(null);
      if (preceding)
        roots.add(k, dest);
      else
        roots.add(k+1, dest);
    }
  }

  private void relinkNode(
    FlowNode dest,
    NodeCollector  next,
    FlowNode source)
// Replace references to the source node with references to the new node.
  { if (!source.children.isEmpty())
    { for (FlowNode child: new ArrayList<FlowNode>(source.children))
      { if (child != source.owner &&
             (!source.isMarked() || !source.isPeerOf(child)))
          child.onParentReplaced(source, dest);
      }
    }
    insertIntoParentList(dest, source, true);
    // Dest is spliced into the peer chain as source, then dest, then the old peer of source.
    dest.setPeer(source.peer);
    source.setPeer(dest);
    if (next != null && next.hasCandidates())
    { assert dest.isPredicate();
      next.redirectAll(source);
    }
    else
      // Lacking collected successors, make the source node the parent of
      // the new node.
      dest.setParent(source);
  }

  @Override public Iterator<Instruction> iterator()
  { return nodes.iterator();
  }

  /**
   * Dest is detached from its earlier position first. The collector carries the successors
   * gathered during removal into the relinking step.
   */
  void replaceNode(
    FlowNode dest,
    FlowNode original)
  { assert dest != original;
    NodeCollector next = new NodeCollector();
    removeNode(dest, next);
    relinkNode(dest, next, original);
  }

  GraphNode newControlNode(
    BlockKind predKind,
    Operand       node)
// Create a new predicate node of the given kind containing the given node.
  { GraphNode pred = new GraphNode(predKind, node);
    addNode(pred);
    return pred;
  }

  GraphNode newSimpleNode(
    Operand tree)
  { assert tree.isDone();
    IfBlock block = new IfBlock(tree);
    addNode(block);
    return block;
  }

  public StatementNode newBlockNode(
    Operand node)
// Create a new block node containing the given node.
  { StatementNode block = new StatementNode(node);
    addNode(block);
    return block;
  }

  /**
   * Entries in marked are node indexes, while k is a list position. After a removal the next node
   * shifts into k, so k is not advanced. Survivors are not renumbered here.
   */
  private void removeMarked(
       IntSet marked,
       int      k)
/***************************************************************************
 * Remove the nodes whose indexes are marked from the node list.
 *
 * @param  marked set of indexes marked to be removed
 * @param  k      index at which the removal process should start
 **************************************************************************/
  { assert !marked.isEmpty();
    while (k < nodes.size())
    { FlowNode node = (FlowNode)nodes.get(k);
      if (!marked.contains(node.index))
      // Advance to the next node if the block is not to be removed.
      { k += 1;
        continue;
      }
      // Remove the block with the selected index.
      nodes.remove(k);
      marked.remove(node.index);
      // Exit if all marked nodes have been handled.
      if (marked.isEmpty())
        break;
    }
  }

  /**
   * Requires that no dependency tables are attached. Returns the node that takes over as
   * successor: the parent for a plain node, or for a predicate with non-empty clauses the root
   * found among its clause nodes.
   */
  FlowNode removeNode(
    FlowNode node,
    NodeCollector           next)
// Remove <var>node</var> from any previous successor graph.
  { FlowNode result = node.parent;
    assert node.incoming == null && node.outgoing == null;
    GraphNode owner = node.getControlNode();
    if (owner != null)
    { if (!owner.firstList.isEmpty() || !owner.secondList.isEmpty())
      { if (next == null)
          next = new NodeCollector();
        owner.collectNodes(next);
        result = next.findRoot();
        assert result != null;
        next.redirectAll(null);
        for (FlowNode child: next.getCollected())
          child.setParent(result);
      }
      if (!node.children.isEmpty())
      // Redirect the children of the predicate to the result.
      { for (FlowNode child: new ArrayList<FlowNode>(owner.children))
          if (!owner.isLoopBack((Instruction)child))
            child.onParentReplaced(owner, result);
      }
      // A loop-back parent keeps its back link.
      if (node.parent != null && !node.isLoopBack(node.parent))
      { node.parent.removeChild(node);
        node.parent = null;
      }
    }
    else if (node.parent != null)
    { if (!node.children.isEmpty())
      { if (node != node.parent)
        { for (FlowNode child: new ArrayList<FlowNode>(node.children))
            if (child != node.owner)
              child.onParentReplaced(node, node.parent);
        }
        else
          // Unusual case of a node that is its own parent.
          for (FlowNode child: new ArrayList<FlowNode>(node.children))
            if (child != node)
              child.setParent(null);
              // This will remove the back link.
      }
      node.parent.removeChild(node);
      node.parent = null;
    }
    if (node.owner != null)
      // Remove the node from its owner.
      node.owner.detach(node);
    else
      roots.remove(node);
    // Referrers move to this node's peer, so the peer chain bypasses the node. The copy is needed
    // because setPeer changes node.referrers.
    if (node.peer != null && node.referrers != null)
    { for (FlowNode child: new ArrayList<FlowNode>(node.referrers))
      { child.setPeer(node.peer);
      }
      node.setPeer(null);
    }
    return result;
  }

  /**
   * Single pass: j counts survivors, so each one gets its new position. With indexes 0 to 4 and
   * marked {1, 3}, survivors 0, 2, 4 become 0, 1, 2. Nodes ahead of k still carry old indexes when
   * tested, so marked must hold indexes from before the call. Only the marked nodes are added to
   * before, not the clause nodes removed with them.
   */
  void removeNodes(
    IntSet marked,
    Set                 before)
  { if (marked.isEmpty())
      return;
    int j = 0;
    int k = 0;
    while (k < nodes.size())
    { FlowNode node = (FlowNode)nodes.get(k);
      if (marked.contains(node.index))
      { removeNode(node, null);
        nodes.remove(k);
        if (before != null)
          before.add(node);
        GraphNode owner = node.getControlNode();
        if (owner != null)
        // Also remove the blocks internal to a removed predicate.
        { IntSet indexes = new IntSet(nodes.size());
          owner.collectIndexes(indexes);
          if (!indexes.isEmpty())
          { assert owner.index < indexes.firstFrom(0);
            removeMarked(indexes, k);
          }
        }
      }
      else
        // Renumber any node remaining in the successor list.
      { node.index = j;
        j += 1;
        k += 1;
      }
    }
  }

  /**
   * The given list must follow the order of this.nodes, since i only advances on a match. A node
   * out of order is never removed.
   */
  void removeNodesInList(
    List nodes)
// Remove the list of graph nodes provided.  Each node in this list occurs in
// the FlowGraph node list.
  { if (nodes.isEmpty())
      return;
    int k = 0;
    int j = 0;
    int i = 0;
    while (k < this.nodes.size())
    { FlowNode node = (FlowNode)this.nodes.get(k);
      if (i < nodes.size() && node == (FlowNode)nodes.get(i))
      { removeNode(node, null);
        this.nodes.remove(k);
        i += 1;
        GraphNode owner = node.getControlNode();
        if (owner != null)
        // Also remove the blocks internal to a removed predicate.
        { IntSet indexes = new IntSet(this.nodes.size());
          owner.collectIndexes(indexes);
          if (!indexes.isEmpty())
          { assert owner.index < indexes.firstFrom(0);
            removeMarked(indexes, k);
          }
        }
      }
      else
        // Renumber any nodes remaining in the successor list.
      { node.index = j;
        j += 1;
        k += 1;
      }
    }
  }

  /**
   * Moved is detached before truth is looked up, so the position of truth is correct even when
   * both share a list. The owner is assigned directly, so unlike setOwner the active flag is left
   * unchanged.
   */
  private void relocate(
    FlowNode moved,
    FlowNode truth,
    boolean  preceding)
// Move a node to a before/after relationship with another node.
  { assert moved != truth;
    if (moved.owner != null)
      moved.owner.detach(moved);
    else
      roots.remove(moved);
    CopyableList scope = null;
    if (truth.owner != null)
    { if (truth.isInFirstList())
      { scope = truth.owner.firstList;
        moved.setInFirstList(true);
      }
      else
      { assert truth.isInSecondList();
        scope = truth.owner.secondList;
        moved.setInSecondList(true);
      }
    }
    else
      scope = this.roots;
    int k = scope.indexOf(truth);
    assert k >= 0;
    if (preceding)
    { scope.add(k, moved);
      if (k == 0 && truth.owner != null)
        // The moved node now starts the clause and takes the owner's back
        // link.
        moved.addChild(truth.owner);
    }
    else
      scope.add(k+1, moved);
    moved.owner = truth.owner;
  }

  /**
   * The first argument is the node relocated; it is placed directly after the second.
   */
  void moveAfter(
    FlowNode truth,
    FlowNode moved)
  { relocate(truth, moved, false);
  }

  void moveBefore(
    FlowNode moved,
    FlowNode truth)
// Move a node to a before relationship with another node.
  { relocate(moved, truth, true);
    // Nodes that flowed into truth now flow into moved. If truth started the clause, relocate has
    // already given the owner back link to moved, so truth only drops it.
    for (FlowNode child: new ArrayList<FlowNode>(truth.children))
      if (child != moved.owner)
        child.onParentReplaced(truth, moved);
      else
        truth.removeChild(child);
    GraphNode owner = moved.getControlNode();
    if (owner != null)
    { truth.setParent(owner.getSink().redirectTo(truth));
    }
    else
    { if (truth.getSuccessors().contains(moved))
        truth.onParentReplaced(moved, moved.parent);
      else if (truth.isDone())
        truth.setBody(moved.parent);
      moved.setParent(truth);
    }
  }

  void substituteNode(
    FlowNode alt,
    FlowNode original)
// Put <var>original</var> in the place of <var>alt</var>: the original is
// removed from its current position, all references to the alternate are
// redirected to it, and it takes over the alternate's list position, parent
// and peer.
  { NodeCollector next = null;
    if (original.isPredicate())
    // A predicate node's successors are collected so they can be
    // reassigned below.
    { next = new NodeCollector();
      removeNode(original, next);
    }
    else
      removeNode(original, null);
    // Redirect any child node.
    if (!alt.children.isEmpty())
      for (FlowNode child: new ArrayList<FlowNode>(alt.children))
        if (child != alt.owner)
          child.onParentReplaced(alt, original);
    if (alt.owner != null)
    // Replace the alternate in its owner's clause.
    { assert original.owner == null;
      List    scope = null;
      if (alt.isInFirstList())
      { alt.setInFirstList(false);
        original.setInFirstList(true);
        scope = alt.owner.firstList;
      }
      else
      { assert alt.isInSecondList();
        alt.setInSecondList(false);
        original.setInSecondList(true);
        scope = alt.owner.secondList;
      }
      int k = scope.indexOf(alt);
      assert k >= 0;
      scope.set(k, original);
      if (k == 0)
      // The clause now starts with a different block.
      { alt.removeChild(alt.owner);
        original.addChild(alt.owner);
      }
      original.setOwner(alt.owner);
      alt.owner = null;
    }
    else
    // Replace the alternate within the root set.
    { int k = roots.indexOf(alt);
      assert k >= 0;
      roots.set(k, original);
    }
    // For a plain alternate, its parent becomes the sink.
    FlowNode sink = alt.parent;
    GraphNode owner = alt.getControlNode();
    if (owner != null)
    // Use the sink node of the alternate's predicate.
    { NodeCollector elements = new NodeCollector();
      owner.collectNodes(elements);
      sink = elements.findRoot();
      assert sink != null;
      // Isolate the retained sink node.
      elements.redirectAll(null);
    }
    // Assign the collected successors of a predicate to the entry or the
    // sink node; otherwise assign the sink node to the original.
    if (next != null && next.hasCandidates())
    { assert original.isPredicate();
      for (FlowNode successor: next.getCandidates())
        if (successor.isEntry())
          // Reassign the entry node.
          successor.setParent(entry);
        else
          successor.setParent(sink);
    }
    else if (original != sink)
    { original.setParent(sink);
    }
    // Redirect any reference to the alternate as a peer.
    original.setPeer(alt.peer);
    // A copy is needed because each setPeer call removes the referrer from alt.referrers.
    if (alt.referrers != null)
      for(FlowNode referrer: new ArrayList<FlowNode>(alt.referrers))
      { referrer.setPeer(original);
      }
    // Clear the peer of the alternate.
    alt.setPeer(null);
  }

  @Override public String toString()
// Return the entry and block by block
// content of this flow graph as a string.
  { StringBuilder s = new StringBuilder(1000);
    FlowGraphPrinter.dumpGraph(self(), s);
    return s.toString();
  }

  @Override
  public Instruction getNode(int index) {
    return getNodeAt(index);
  }

  StatementNode build(
    Operand node)
// Create a new statement node containing the given instruction.
  { return newBlockNode(node);
  }

  FlowNode nodeAt(
    int i)
  { return getNodeAt(i);
  }

  int nodeCount()
  { return size();
  }
}
