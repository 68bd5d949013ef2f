package scheduler;

import java.util.List;

import alloc.Scheduler;

import app.flow.Instruction;

/**
 * The result of scheduling a program: its instructions in the order they were placed, and per
 * instruction (by id) its position in that order and its cycle.
 */
public final class ScheduledBlock {
  /** The instructions in the order they were placed. */
  public final List instructions;

  /** Position in {@link #instructions} of each instruction, by instruction id. */
  public final int[] slots;

  /** Cycle of each instruction, by instruction id. */
  public final int[] cycles;

  /** First cycle of each region, by region index; -1 for a region without instructions. */
  public final int[] depth;

  /** The resource table the instructions were placed in. */
  public final Scheduler scheduler;

  public ScheduledBlock(List instructions, int[] slots, int[] cycles, int[] depth,
      Scheduler scheduler) {
    this.instructions = instructions;
    this.slots = slots;
    this.cycles = cycles;
    this.depth = depth;
    this.scheduler = scheduler;
  }

  public int size() {
    return instructions.size();
  }

  public Instruction get(int index) {
    return (Instruction) instructions.get(index);
  }
}
