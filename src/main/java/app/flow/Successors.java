package app.flow;

import collections.CopyableList;

/**
 * A compiled program: the nodes of a flow graph in program order, and the
 * top-level nodes from which the predicates' clauses hang.
 */
public interface Successors
{
  /** Returns the top-level nodes, the predicates' clauses hanging from them. */
  CopyableList getRoots();

  /** Returns all nodes in program order. */
  CopyableList getNodes();

  int size();

  /** Returns the node at position <var>index</var>. */
  Instruction getNode(int index);

  // The names used by the scheduler and the allocator.

  default CopyableList getInstructions() { return getRoots(); }

  default CopyableList getAll() { return getNodes(); }

  default int getCount() { return size(); }

  default int getLevel() { return size(); }

  default Instruction get(int index) { return getNode(index); }
}
