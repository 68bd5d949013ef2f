package scheduler;

import alloc.NodeList2;
import alloc.Scheduler;

import app.flow.Successors;

/**
 * Orders the instructions of a compiled program into cycles.
 */
public interface SchedulingPolicy {
  /**
   * Schedules the program.
   *
   * @param program   the compiled program
   * @param nodes     the operands of the program
   * @param scheduler the resource table the instructions are placed in
   */
  ScheduledBlock schedule(Successors program, NodeList2 nodes, Scheduler scheduler);
}
