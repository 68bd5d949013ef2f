package app.flow;

import app.compile.AddressMode;
import app.parse.Span;
import bits.IntSet;

/**
 * The content of a flow graph node: an instruction or a region of source
 * statements.  It writes the operands at its <i>source</i> indexes (the
 * first of which is its destination) and reads those at its <i>target</i>
 * indexes.
 *
 * The flow analyses use a second set of names for the same members; those
 * are provided as defaults.
 */
public interface Operand extends Cloneable
{
  Object clone();

  /** Returns a copy of this operand where one is meaningful. */
  Object cloneOrNull();

  /** True for an operand with side effects; it is never removed. */
  boolean isBlock();

  /** True for a control construct (conditional, loop, jump or label). */
  boolean isCompound();

  /** True for a plain copy of one operand into another. */
  boolean isHeader();

  /** True if control passes on to a sibling node in a structured way. */
  boolean isStructured();

  /** True for the entry of the flow graph. */
  boolean isEntry();

  /** True for an exit of the flow graph. */
  boolean isRoot();

  /** True for a jump; its flow continues at its sibling. */
  boolean isTerminal();

  // Written operands.

  int getSourceCount();

  int sourceAt(int i);

  int[] getSources();

  void setSource(int i, int src);

  /** Sets the destination, i.e. the first written operand. */
  void setDefault(int src);

  /** Returns the destination, i.e. the first written operand. */
  int getMinIndex();

  /** Adds the written operands to <var>set</var>. */
  void forEachSource(IntSet set);

  /** Returns the address mode of written operand <var>sourceNum</var>. */
  AddressMode getKind(int sourceNum);

  // Read operands.

  int getTargetCount();

  int countTargets();

  int targetAt(int i);

  int[] getTargets();

  int[] targetsView();

  void setTarget(int i, int t);

  /** Returns the address mode of read operand <var>targetNum</var>. */
  AddressMode getOutKind(int targetNum);

  /** Returns the source location the operand was compiled from. */
  Span getLocation();

  // The names used by the flow analyses.

  default int getSize() { return getSourceCount(); }

  default int getAttr(int index) { return sourceAt(index); }

  default int[] getIndexes() { return getSources(); }

  default AddressMode getProperty(int index) { return getKind(index); }

  default void fillLive(IntSet indexes) { forEachSource(indexes); }

  default int getDepth() { return getMinIndex(); }

  default void setDepth(int value) { setDefault(value); }

  default void setTarget(int value) { setDefault(value); }

  default void setBounds(int index, int value) { setSource(index, value); }

  default int getSlots() { return countTargets(); }

  default int getCount() { return getTargetCount(); }

  default int getFlagValue(int index) { return targetAt(index); }

  default int[] getBounds() { return targetsView(); }

  default int[] getLabels() { return getTargets(); }

  default AddressMode getOption(int index) { return getOutKind(index); }

  default void setSpan(int index, int value) { setTarget(index, value); }

  default Span getSpan() { return getLocation(); }

  default boolean isCritical() { return isBlock(); }

  default boolean isBreakable() { return isHeader(); }

  default boolean isExit() { return isRoot(); }

  default boolean isNested() { return isCompound(); }

  default boolean isDone() { return isTerminal(); }

  default boolean isConditional() { return isCompound(); }

  default boolean isStatement() { return !isCompound(); }
}
