package app.flow;

import bits.IntSet;

/**
 * Per-operand sets of related operands, one set per kind of relation
 * (the kinds being bit flags, so that the union of kinds is a kind too).
 */
public interface BitSetRow
{
  /** Returns the operands related to operand <var>index</var> by <var>kind</var>. */
  IntSet getSet(int index, int kind);

  /** Adds the operands related to operand <var>index</var> by <var>kind</var> to <var>set</var>. */
  void unionInto(int index, IntSet set, int kind);

  default IntSet aliasSet(int index, int kind) { return getSet(index, kind); }

  default IntSet aliasesOf(int index, int kind) { return getSet(index, kind); }

  default IntSet expand(int index, int kind) { return getSet(index, kind); }

  default void collectAliases(int index, IntSet set, int kind) { unionInto(index, set, kind); }
}
