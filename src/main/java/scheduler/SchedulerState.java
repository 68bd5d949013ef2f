package scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import alloc.NodeList2;
import alloc.Scheduler;

import app.compile.AbstractInstruction;

import app.flow.Block;
import app.flow.Instruction;
import app.flow.SetMultiMap;

import collections.CopyableList;

/**
 * The state of the list scheduler while it schedules a program.
 */
class SchedulerState {
  /** Operands of the program. */
  final NodeList2 nodes;

  /** Resource table the instructions are placed in. */
  final Scheduler scheduler;

  final ScheduleGraph graph = new ScheduleGraph();

  /** Predecessors and earliest cycles of the nodes. */
  ResourceTracker resources;

  /** Nodes taken off their region, waiting to be placed. */
  final List pending = new ArrayList();

  /** Placed instructions, in the order they were placed. */
  List instructions;

  /** Cycle of each placed instruction, by id. */
  int[] instructionCycles;

  /** Position of each placed instruction in {@link #instructions}, by id. */
  int[] instructionUnits;

  /** First cycle of each region. */
  int[] regionStarts;

  /**
   * The cycle by which every placed instruction has finished; child regions, which branches may
   * enter or leave, start no earlier, so that no instruction is in flight across a region boundary.
   */
  int pendingFloor;

  SchedulerState(NodeList2 nodes, Scheduler scheduler) {
    this.nodes = nodes;
    this.scheduler = scheduler;
  }

  /** Returns the number of predicates the instruction is nested in. */
  int depthOf(Instruction instruction) {
    int depth = 0;
    for (Block block = instruction.getBlock(); block != null; block = block.getBlock()) {
      depth++;
    }
    return depth;
  }

  /**
   * Returns the category bits of a statement: 0x20 for a jump, 8 for an exit or skip, 2 and 4
   * for an instruction without side effects that produces a value and may thus be taken into an
   * earlier region.
   */
  int flagsOf(Instruction instruction) {
    AbstractInstruction instr = (AbstractInstruction) instruction.getPayload();
    int flags = 0;
    if (instr.isCompound()) {
      flags |= 0x20;
    }
    if (instr.isAnchor()) {
      flags |= 8;
    }
    if (!instr.hasSideEffects() && instr.producesValue() && !instr.isPseudo()) {
      flags |= 6;
    }
    return flags;
  }

  /** Returns the cycles after its start at which the node's result can be used. */
  int getLatency(Node2 node) {
    return scheduler.earliest(node.getInfo());
  }

  /** Returns the cycles the node occupies beyond its latency. */
  int getExtraHeight(Node2 node) {
    AbstractInstruction instr = node.getInfo();
    return Math.max(0, scheduler.slack(instr) - scheduler.earliest(instr));
  }

  /** Returns the cycles after its start at which the instruction's result can be used. */
  int latencyOf(Instruction instruction) {
    return scheduler.earliest((AbstractInstruction) instruction.getPayload());
  }

  /** Returns the number of cycles the node occupies. */
  int delayOf(Node2 node) {
    return scheduler.slack(node.getInfo());
  }

  /** Returns the cycle the node would be placed in if it were placed now, from the given cycle. */
  int resolveCycle(int cycle, Node2 node) {
    return place(cycle, node);
  }

  /** Returns the first cycle from the given one in which the node fits; a barrier waits for all placed ones. */
  int place(int cycle, Node2 node) {
    int start = Math.max(cycle, resources.earliestFree(node));
    if (node.isBarrier()) {
      start = Math.max(start, pendingFloor);
    }
    return scheduler.reserve(start, node.getInfo());
  }

  /** Places the node in the cycle and releases the nodes waiting for it. */
  void commit(int cycle, Node2 node) {
    AbstractInstruction instr = node.getInfo();
    scheduler.assign(cycle, instr);
    int id = node.getId();
    instructionCycles[id] = cycle;
    instructionUnits[id] = instructions.size();
    instructions.add(node.inst);
    pendingFloor = Math.max(pendingFloor, cycle + delayOf(node));

    if (node.dependents != null) {
      for (Iterator i = node.dependents.iterator(); i.hasNext();) {
        Node2 dependent = (Node2) i.next();
        resources.release(dependent, cycle + distance(node, dependent));
      }
    }

    // the control edges registered by ListScheduler.scheduleBlock
    if (node.isBranch()) {
      for (Iterator i = node.inst.getAdjacent().iterator(); i.hasNext();) {
        Node2 adjacent = graph.getNode((Instruction) i.next());
        if (node.isOrderedBefore(adjacent) && adjacent.isBarrier()) {
          resources.release(adjacent, cycle + 1);
        }
      }
    } else if (node.isEntry()) {
      releaseAll(node.inst.getTrueBranch(), cycle + 1);
      CopyableList falseBranch = node.inst.getFalseBranch();
      if (!falseBranch.isEmpty()) {
        releaseAll(falseBranch, cycle + 1);
      } else if (!node.hasSideEffects()) {
        Node2 previous = graph.getNode(node.inst.getPrevious());
        if (node.isOrderedBefore(previous)) {
          resources.release(previous, cycle + 1);
        }
      }
    }
  }

  private void releaseAll(CopyableList list, int cycle) {
    for (Instruction instruction : (Iterable<Instruction>) list) {
      resources.release(graph.getNode(instruction), cycle);
    }
  }

  /** Returns the cycles the dependent has to start after the node. */
  private int distance(Node2 node, Node2 dependent) {
    SetMultiMap entry = node.dependents.getEntry(dependent);
    int result = 1;
    for (Iterator i = entry.entrySet().iterator(); i.hasNext();) {
      Set uses = (Set) ((Map.Entry) i.next()).getValue();
      result = Math.max(result, scheduler.minDistance(node.getInfo(), dependent.getInfo(), uses));
      result = Math.max(result, scheduler.maxDistance(node.getInfo(), dependent.getInfo(), uses));
    }
    return result;
  }
}
