package app.flow;

import bits.IntSet;
import bits.NodeSet;
import app.compile.AddressMode;
import app.parse.Span;
import collections.CopyableList;
import collections.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;

/**
 * Bits of flags: 0x1 active, 0x2 marked, 0x4 in first clause, 0x8 in second clause. At most one
 * clause bit is meant to be set.
 */
abstract class FlowNode extends Object implements Instruction
/***************************************************************************
 * The base class for all types of node in the flow graph.
 **************************************************************************/
{
  /**
   * One instance is returned by getOutgoing for every node without outgoing dependencies, so it
   * must stay empty.
   */
  private static final DependencyTable emptyVariableMap
                                         = new DependencyTable();

  final StatementKind kind;
  /**
   * Back links: nodes whose parent is this node, plus the owning predicate when this node starts a
   * clause.
   */
  final CopyableList children = new ObjectArrayList(FlowNode.class, 1);
  /** The nodes flowing into this one; the same list as children. */
  final CopyableList parents = children;
  FlowNode          parent;
  Operand           context;
  int               index;
  GraphNode         owner;
  FlowNode          peer;
  CopyableList      referrers;
  /**
   * Nodes start active, with no other flag set.
   */
  int               flags      = 0x1;
  
  DependencyTable incoming;
  DependencyTable outgoing;
  IntSet          liveIn;
  IntSet          liveOut;
  NodeSet         predSet;
  NodeSet         succSet;
  BitSetRow       aliasInfo;
  BitSetRow       useSet;

  protected FlowNode(
    StatementKind nodeKind,
    Operand       tree)
    { kind    = nodeKind;
      context = tree;
    }
  
  void addChild (
      FlowNode child)
// Add a backref to a structure which points to this node.  The reference
// allows back propagation of a successor change.
    { assert child != null;
      children.add(child);
    }

  private void addIncoming(
    FlowNode   source,
    int        os,
    Dependency code)
  { if (this.incoming == null)
      this.incoming = new DependencyTable();
    this.incoming.addDependency(source, code, os);
  }
  
  /**
   * Both tables are updated together, so every outgoing entry here has a matching incoming entry
   * at source.
   */
  void addOutgoing(
    FlowNode source,
    int              os,
    Dependency code)
// Record a dependency from this node to <var>source</var> and the matching
// incoming dependency at <var>source</var>.
  { if (this.outgoing == null)
      this.outgoing = new DependencyTable();
    this.outgoing.addDependency(source, code, os);
    source.addIncoming(this, os, code);
  }

  private void addPeer(
    FlowNode node)
// Add <var>node</var> to the set of nodes that have this node as peer.
  { if (this.referrers == null)
      referrers = new ObjectArrayList(FlowNode.class, 3
                                                         );
    referrers.add(node);
  }
  
  public abstract FlowNode copy();
  
  /**
   * Exactly one clause bit must be set; both bits are inverted, swapping clauses. Flags 0x5 become
   * 0x9.
   */
  void updateFlags()
  { assert isInFirstList() != isInSecondList();
    setFlag(0x4,!isInFirstList());
    setFlag(0x8,!isInSecondList());
    
  }
  
  public abstract FlowNode getSibling();

  CopyableList selectSet(
    boolean flag)
  { return flag?getThenClause():getElseClause();
  }
  
  @Override
  public final CopyableList getChildren()
// Return the set of back links for this node, i.e., the set of nodes this
// node is the parent of.
  { return children;
  }

  @Override
  public BitSetRow getUses ()     { return useSet;};
  
  @Override
  public abstract CopyableList getSuccessors();

  @Override
  public DependencyTable getOutgoing()
  { if (outgoing == null)
      return emptyVariableMap;
    else
      return outgoing;
  }

  @Override
  public final int getAttr(
    int index)
  { return context.getAttr(index);
  }
  
  @Override
  public AddressMode getProperty(
    int index)
  { return context.getProperty(index);
  }

  @Override
  public final int getSize()
  { return context.getSize();
  }

  @Override
  public final int[] getIndexes()
  { return context.getIndexes();
  }

  @Override
  public final void fillLive (IntSet indexes)
  { context.fillLive(indexes);
  }
  
  @Override
  public CopyableList getElseClause()
  { return ObjectArrayList.empty();
  }

  private boolean hasFlag (int code) { return (flags & code) == 0 ? false : true;}
  
  @Override
  public int getIndex()
  { return index;
  }
  
  @Override
  public IntSet getLiveIn()
  { return liveIn;
  }

  @Override
  public IntSet getLiveOut()
  { return liveOut;
  }

  @Override
  public Span getSpan()
  { return context.getSpan();
  }

  @Override
  public StatementKind getKind()
  { return kind;
  }
  
  @Override
  public Operand getContext()
  { return context;
  }

  @Override
  public AddressMode getOption(int key)
  { return context.getOption(key);
  }

  @Override
  public int getCount()
  { return context.getCount();
  }
  
  @Override
  public int[] getLabels()
  { return context.getLabels();
  }

  public GraphNode getOwner()
  { return owner;
  }

  @Override
  public NodeSet getPredSet()
  { return predSet;
  }

  @Override
  public int getDepth()
  { return context.getDepth();
  }

  @Override
  public CopyableList getThenClause()
  { return ObjectArrayList.empty();
  }

  @Override
  public final int getFlagValue(
    int index)
  { return context.getFlagValue(index);
  }
  
  @Override
  public final int getSlots()
  { return context.getSlots();
  }

  @Override
  public final int[] getBounds()
  { return context.getBounds();
  }
  
  /**
   * Returns null when assertions are off; only subclasses overriding it give a node.
   */
  public Instruction getDefaultNode()
  { assert false;
    return null;
  }
  
  @Override
  public boolean isCritical()
  { return context.isCritical();
  }
  
  @Override
  public boolean isLoopBack(Instruction suspect)
  { return false;
  }
  
  @Override
  public boolean isStructured()
  { return context.isStructured();
  }
  
  @Override
  public boolean isBreakable()
  { return context.isBreakable();
  }

  /**
   * Walks the owner chain, so the node itself is not counted and a root gives false.
   */
  boolean encloses(
    FlowNode node)
// Return true if <var>node</var> lies, at any depth, in a clause of this node.
  { for (GraphNode next = node.owner; next != null; next = next.owner)
      if (next == this)
        return true;
    return false;
  }

  /**
   * Walks the peer chain, excluding this node; a cyclic peer chain would not end.
   */
  List getAncestors()
// Return the nodes dominating this node, the immediate dominator first.
  { List result = new ArrayList();
    for (FlowNode next = peer; next != null; next = next.peer)
      result.add(next);
    return result;
  }

  @Override
  public NodeSet getOutputs()
  { return succSet;
  }

  /**
   * True when this node appears in the peer chain of suspect, starting past suspect itself.
   */
  public boolean isPeerOf (
    FlowNode suspect)
  { for (FlowNode next = suspect.peer; next != null; next = next.peer)
      if (next == this)
        return true;
    return false;
  }

  @Override
  public boolean isEntry()
  { return context.isEntry();
  }
  
  @Override
  public boolean isExit()
  { return context.isExit();
  }
  
  boolean isInSecondList ()
  { return hasFlag(0x8);
  }

  @Override
  public final boolean isMarked()
// Test the flag to indicate whether the predicate should be retained for the
// current extraction.
  { return hasFlag(0x2);
  }

  @Override
  public boolean isNested()
  { return context.isNested();
  }
  
  public final boolean isPredicate()
  { return kind == StatementKind.PREDICATE;
  }

  public boolean isActive()
  { return hasFlag(0x1);
  }

  boolean isControl()
// Return true if this node represents the <i>control evaluation</i> of a
// predicate.
  { return isChildless();
  }
  
  boolean isInFirstList ()
  { return hasFlag(0x4);
  }
  
  @Override
  public boolean isDone()
  { return context.isDone();
  }
  
  public GraphNode getControlNode()
// Return the predicate to which this node belongs if any.
  { return null;
  }

  void onParentReplaced(
    FlowNode oldParent,
    FlowNode newParent)
// Adjust flow because an existing parent has been replaced.
  { assert this.parent == oldParent;
    this.setParent(newParent);
  }
  
  void removeChild (
      FlowNode child)
// Remove a backref from a structure which points to this node.  The reference
// allows back propagation of a successor change.
    { children.remove(child);
    }
  
  private void removePeer(
    FlowNode node)
  { assert node != null;
    assert referrers != null;
    referrers.remove(node);
  }

  abstract void setSuccessor(
    FlowNode node);


  abstract void attachChild(
    FlowNode node);

  void setBody(
    FlowNode node)
// Set the node control passes to after this one.
  { attachChild(node);
  }

  abstract boolean isChildless();

  public FlowNode copyBlock()
  { return copy();
  }

  
  @Override
  public void setBounds(
    int lower,
    int upper)
  { context.setBounds(lower,upper);
  }
  
  /**
   * Mutually exclusive with the first-clause flag; clear that flag before setting this one.
   */
  void setInSecondList(boolean val)
  { assert !isInFirstList();
    setFlag(0x8,val);
  }

  private void setFlag (int code, boolean arg)
  { if (arg) flags |= code;
    else     flags &= ~code;
  
  }

  /**
   * Keeps the children back links of old and new parent in step. A node may name itself as parent.
   */
  void setParent(FlowNode desc)
// Set the successor reference during construction.
  { if(this.parent != null)
    // Remove the back reference from the previous parent.
    { assert this.parent.children.contains(this);
      this.parent.removeChild(this);
    }
      
    this.parent = desc;
    if(this.parent != null)
      {
        this.parent.addChild(this);
      }
  }

  
  /**
   * Keeps referrers of the old and new peer in step. Passing the current peer does nothing.
   */
  public void setPeer (Instruction peer)
// Set or reset the secondary parent reference.
  {
    if(peer != this.peer)
    {
        if (this.peer != null)
          this.peer.removePeer(this);
        this.peer = (FlowNode)peer;
        if (this.peer != null)
          this.peer.addPeer(this);
    }
  }


  public final void setMarked(
    boolean val)
// Set the flag to indicate whether the predicate should be retained for the
// current extraction.
  { setFlag(0x2,val);
  }
  
  public void setContext(
    Operand  node)
// Assign a replacement for the current Operand.  Structure flags must be
// compatible unless the replacement is nested or an entry.
  {
    assert context.isStructured() == node.isStructured() ||
            (node.isNested() || node.isEntry());
    context = node;
  }
  
  /**
   * Active becomes active AND the owner's active, so a non-null owner never reactivates a node.
   * Only a null owner resets it to true.
   */
  void setOwner(GraphNode inode)
// Set the lexical owner of a flow node. A null owner indicates a root node.
// The node stays active only if the owner is active too.
  { owner = inode;
    if(owner != null)
      setActive(isActive() & owner.isActive());
    else
      setActive(true);
  }

  void setActive(boolean val) { setFlag(0x1,val);};

  @Override
  public void setDepth(int value)
  { context.setDepth(value);
  }
  
  void setInFirstList(boolean val)
  { assert !isInSecondList();
    setFlag(0x4,val);
  }

  @Override
  public void setSpan(
    int  start,
    int end)
  { context.setSpan(start,end);
  }

  public StatementNode getStatementNode()
  { return null;
  }
  
  @Override
  public String toString()
  { StringBuilder s = new StringBuilder();
    // The prefix is built by inserting at 0 in reverse order, giving "(12) " followed by the
    // context.
    s.insert(0,") ");
    s.insert(0,this.getIndex());
    s.insert(0,'(');
    s.append(this.getContext());
    return s.toString();
  }

  @Override
  public Object clone() 
  { return this.copy(); 
  }

  @Override
  public CompilationHook getStatement()
  {
    return getStatementNode();
  }
  
  @Override
  public Block getPredicate()
  {
    return getControlNode();
  }

  @Override
  public Block getOwnerPredicate()
  {
    return getOwner();
  }

  @Override
  public Instruction getSiblingNode()
  {
    return getSibling();
  }

  @Override
  public Object getDefaultObject()
  {
    return getDefaultNode();
  }
}
