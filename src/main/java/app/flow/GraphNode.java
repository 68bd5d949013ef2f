package app.flow;

import bits.IntSet;
import collections.CopyableList;
import collections.ObjectArrayList;

import java.util.List;

public class GraphNode extends FlowNode implements Block
/***************************************************************************
 * A predicate node of the flow graph: a conditional or a loop.  It owns the
 * nodes of its two clauses; the first clause is taken when the predicate
 * holds (the body of a loop), the second one otherwise.  Control leaves the
 * construct through its parent.
 **************************************************************************/
{
  final BlockKind    blockKind;
  final CopyableList firstList  = new ObjectArrayList(FlowNode.class, 4);
  final CopyableList secondList = new ObjectArrayList(FlowNode.class, 4);
  final CopyableList extras     = new ObjectArrayList(FlowNode.class, 1);
  final CopyableList inputs     = firstList;
  final CopyableList outputs    = secondList;

  GraphNode(
    BlockKind type,
    Operand   tree)
  { super(StatementKind.PREDICATE, tree);
    blockKind = type;
  }

  public GraphNode copy()
  { return new GraphNode(blockKind, (Operand)context.clone());
  }

  public GraphNode copyStatement()
  { return copy();
  }

  @Override
  public BlockKind getBlockKind()
  { return blockKind;
  }

  @Override
  public FlowNode getSibling()
// The node after the predicate: its parent, or, when restructuring moved the
// code after it into its else-clause (ScopeVisitor2), its post-dominator.
  { return parent != null ? parent : peer;
  }

  @Override
  public Instruction getPrevious()
// Where the branch of the predicate goes: the head of the else-clause, or the
// parent when it is empty.
  { return getSecondary();
  }

  @Override
  public CopyableList getSuccessors()
// The heads of the two clauses; an empty clause continues at the parent.
  { CopyableList result = new ObjectArrayList(FlowNode.class, 2);
    result.add(getPrimary());
    if (blockKind == BlockKind.IF || !secondList.isEmpty())
      result.add(getSecondary());
    else if (parent != null)
      result.add(parent);
    return result;
  }

  @Override
  public CopyableList getThenClause()
  { return firstList;
  }

  @Override
  public CopyableList getElseClause()
  { return secondList;
  }

  @Override
  public GraphNode getControlNode()
  { return this;
  }

  @Override
  public boolean isLoopBack(Instruction suspect)
// A node of the loop body flowing back into the loop head.
  { return blockKind == BlockKind.LOOP
      && suspect != this
      && encloses((FlowNode)suspect)
      && ((FlowNode)suspect).parent == this;
  }

  @Override
  boolean isChildless()
  { return parent == null;
  }

  @Override
  void setSuccessor(
    FlowNode node)
  { assert isChildless();
    setParent(node);
  }

  @Override
  void attachChild(
    FlowNode node)
  { setParent(node);
  }

  void setEntry(
    FlowNode entry)
// Let control continue at the entry of the graph.
  { setSuccessor(entry);
  }

  FlowNode getPrimary()
  { return firstList.isEmpty() ? parent : (FlowNode)firstList.get(0);
  }

  FlowNode getSecondary()
  { return secondList.isEmpty() ? parent : (FlowNode)secondList.get(0);
  }

  FlowNode getHead()
  { return firstList.isEmpty() ? this : (FlowNode)firstList.get(0);
  }

  int[] getPair()
// The two operands the predicate compares.
  { return getBounds();
  }

  CopyableList nodesFor(
    boolean first)
  { return selectSet(first);
  }

  CopyableList branches(
    boolean first)
  { return selectSet(first);
  }

  private void insert(
    CopyableList list,
    int          k,
    FlowNode     node)
// Place a node in a clause; the head of a clause holds the back link to
// this predicate.
  { if (k == 0)
    { if (!list.isEmpty())
        ((FlowNode)list.get(0)).removeChild(this);
      node.addChild(this);
    }
    list.add(k, node);
    node.setOwner(this);
  }

  void addFirst(
    FlowNode node)
  { node.setInFirstList(true);
    insert(firstList, firstList.size(), node);
  }

  void insertFirst(
    int      k,
    FlowNode node)
  { node.setInFirstList(true);
    insert(firstList, k, node);
  }

  void addSecond(
    FlowNode node)
  { node.setInSecondList(true);
    insert(secondList, secondList.size(), node);
  }

  void insertSecond(
    int      k,
    FlowNode node)
  { node.setInSecondList(true);
    insert(secondList, k, node);
  }

  void detach(
    FlowNode node)
// Remove a node from its clause; the next node of the clause takes over
// the back link of a removed head.
  { CopyableList list = node.isInFirstList() ? firstList : secondList;
    int k = list.indexOf(node);
    assert k >= 0;
    list.remove(k);
    if (k == 0)
    { node.removeChild(this);
      if (!list.isEmpty())
        ((FlowNode)list.get(0)).addChild(this);
    }
    if (node.isInFirstList())
      node.setInFirstList(false);
    else
      node.setInSecondList(false);
    node.owner = null;
  }

  void removeMember(
    FlowNode node)
  { detach(node);
  }

  void removeBranch(
    FlowNode node)
// Drop the back link from the head of a clause to this predicate.
  { node.removeChild(this);
  }

  NodeCollector getSink()
// Collect the nodes of both clauses and those by which control leaves them.
  { NodeCollector sink = new NodeCollector();
    collectNodes(sink);
    return sink;
  }

  void collectNodes(
    NodeVisitor visitor)
// Visit every node of the clauses, nested ones included, and offer the
// visitor each node whose flow leaves this predicate.
  { collectNodes(firstList, visitor);
    collectNodes(secondList, visitor);
  }

  private void collectNodes(
    List        list,
    NodeVisitor visitor)
  { for (Object next: list)
    { FlowNode node = (FlowNode)next;
      visitor.visit(node);
      GraphNode inner = node.getControlNode();
      if (inner != null)
      { collectNodes(inner.firstList, visitor);
        collectNodes(inner.secondList, visitor);
      }
      if (node.parent != null && node.parent != this && !encloses(node.parent))
        visitor.accept(node);
    }
  }

  void collectIndexes(
    IntSet indexes)
// Add the indexes of every node of the clauses, nested ones included.
  { for (Object next: firstList)
      collectIndex((FlowNode)next, indexes);
    for (Object next: secondList)
      collectIndex((FlowNode)next, indexes);
  }

  private static void collectIndex(
    FlowNode node,
    IntSet   indexes)
  { indexes.add(node.index);
    GraphNode inner = node.getControlNode();
    if (inner != null)
      inner.collectIndexes(indexes);
  }

  @Override
  public Object clone()
  { return copy();
  }
}
