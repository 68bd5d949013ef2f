package scheduler;

import java.util.List;

import app.compile.AbstractInstruction;

/**
 * A region of the scheduling graph as seen from outside the scheduler.
 */
interface RegionNode {
  /** The child regions attached to the false edge. */
  List getSuccessors();

  int getIndex();

  AbstractInstruction getInstruction(int index);

  /** Number of instructions in the region. */
  int size();

  RegionNode getParent();

  /** The child regions attached to the true edge. */
  List getTrueChildren();
}
