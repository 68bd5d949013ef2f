package app.flow;

import app.compile.AddressMode;
import app.parse.Span;
import bits.IntSet;
import bits.NodeSet;
import collections.CopyableList;

/**
 * A node of a flow graph as seen by the scheduler and the allocator: a
 * statement or a predicate wrapping an {@link Operand}, with its successors,
 * the nodes flowing into it, its dependencies and its dataflow sets.
 *
 * The scheduler and the allocator use a second set of names for some of the
 * members; those are provided as defaults.
 */
public interface Instruction extends Ordered
{
  /** Returns the nodes whose successor this node is. */
  CopyableList getChildren();

  /** Returns the nodes control passes to after this one. */
  CopyableList getSuccessors();

  /** Returns the clause executed when the predicate holds (predicates only). */
  CopyableList getThenClause();

  /** Returns the clause executed when the predicate fails (predicates only). */
  CopyableList getElseClause();

  /** Returns the dependencies of later nodes on this one. */
  DependencyTable getOutgoing();

  /** Returns the alias relation of the operands. */
  BitSetRow getUses();

  int getIndex();

  StatementKind getKind();

  Operand getContext();

  IntSet getLiveIn();

  IntSet getLiveOut();

  /** Returns the definitions (node, operand) reaching this node. */
  NodeSet getPredSet();

  /** Returns the uses (node, operand) reached by the definitions of this node. */
  NodeSet getOutputs();

  // The operand of the node.

  int getSize();

  int getAttr(int index);

  int[] getIndexes();

  AddressMode getProperty(int index);

  void fillLive(IntSet indexes);

  int getDepth();

  void setDepth(int value);

  void setBounds(int index, int value);

  int getSlots();

  int getCount();

  int getFlagValue(int index);

  int[] getBounds();

  int[] getLabels();

  AddressMode getOption(int index);

  void setSpan(int index, int value);

  Span getSpan();

  boolean isCritical();

  boolean isStructured();

  boolean isBreakable();

  boolean isEntry();

  boolean isExit();

  boolean isNested();

  boolean isDone();

  /** True if the node is retained for the current extraction. */
  boolean isMarked();

  /** True if <var>suspect</var> flows back into this node's loop. */
  boolean isLoopBack(Instruction suspect);

  Object clone();

  /** Returns this node as a statement, or null. */
  CompilationHook getStatement();

  /** Returns this node as a predicate, or null. */
  Block getPredicate();

  /** Returns the predicate whose clause holds this node, or null. */
  Block getOwnerPredicate();

  /** Returns the node control passes to after this one. */
  Instruction getSiblingNode();

  Object getDefaultObject();

  // The names used by the scheduler and the allocator.

  @Override
  default int getId() { return getIndex(); }

  default Operand getPayload() { return getContext(); }

  default Operand getAbstract() { return getContext(); }

  default CopyableList getAdjacent() { return getChildren(); }

  default CopyableList getTargets() { return getSuccessors(); }

  default CopyableList getTrueBranch() { return getThenClause(); }

  default CopyableList getFalseBranch() { return getElseClause(); }

  default DependencyTable getDependencies() { return getOutgoing(); }

  default Block getBlock() { return getOwnerPredicate(); }

  default Instruction getPrevious() { return getSiblingNode(); }

  default IntSet getEarliest() { return getLiveIn(); }

  default IntSet getLatest() { return getLiveOut(); }

  default IntSet getConstantIds() { return getLiveIn(); }

  default IntSet getMask() { return getLiveOut(); }

  default BitSetRow getLiveness() { return getUses(); }

  default int getDefineCount() { return getSize(); }

  default int getDefine(int index) { return getAttr(index); }

  default int getUseCount() { return getSlots(); }

  default int getUse(int index) { return getFlagValue(index); }

  default boolean isDeferred() { return isMarked(); }

  default boolean isTerminator() { return isExit(); }

  default boolean isCall() { return isDone(); }

  default boolean isImmediate() { return isBreakable(); }

  default boolean isBarrier() { return isStructured(); }

  /** True if this node lies, at any depth, within a clause of <var>block</var>. */
  default boolean isNestedIn(Instruction block)
  { for (Block owner = getBlock(); owner != null; owner = owner.getBlock())
      if (owner == block)
        return true;
    return false;
  }
}
