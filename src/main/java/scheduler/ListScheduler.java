/*
 * Schedules one block of instructions. scheduleBlock first splits the instructions into a tree of
 * regions with one node per instruction and pins branch and entry nodes to a region index.
 * computeBounds then fills in each region's cycle bounds and each node's table of later
 * dependents. computeHeights assigns each node its latency height within its region. Finally
 * scheduleRegion walks the region tree depth-first, moving free nodes into a visible list each
 * cycle and placing the best one. Nodes without dependents are deferred and placed later, in
 * height order. schedule runs these steps in that order and wraps the arrays kept in
 * SchedulerState in the result.
 */
package scheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import alloc.NodeList2;
import alloc.Scheduler;

import app.compile.AbstractInstruction;

import app.flow.Block;
import app.flow.Dependency;
import app.flow.DependencyTable;
import app.flow.Instruction;
import app.flow.SetMultiMap;
import app.flow.Successors;

import collections.CopyableList;

import bits.IntSet;

/**
 * The basic block scheduler. Implements a form of cycle scheduling where highest priority
 * instructions are always scheduled first.
 */
public class ListScheduler implements SchedulingPolicy {
  /**
   * Add nodes in sequence to the graph.
   */
  private void registerNodes(CopyableList list,
      SchedulerState state) {
    // The node must already exist from processInstruction. This runs only after the resource
    // tracker has been created at the end of graph construction.
    for (Instruction instruction : (Iterable<Instruction>) list) {
      Node2 node = state.graph.getNode(instruction);
      state.resources.add(node);
    }
  }

  /**
   * The current region is passed from instruction to instruction because processInstruction may
   * open a new region. The last region is returned so the caller can keep appending to it.
   */
  private Region processSequence(CopyableList list, Region startRegion, Region parent,
      SchedulerState state) {
    Region currentRegion = startRegion;

    for (Instruction inst : (Iterable<Instruction>) list) {
      currentRegion = processInstruction(inst, currentRegion, parent, state);
    }

    return currentRegion;
  }

  /**
   * Partitions scheduling candidates into weakly dependent regions.
   */
  void scheduleBlock(Successors root, SchedulerState state) {
    // The root has no parent and receives index 0, since each region's index is its position in
    // the regions list. Top-level instructions go into its first true child.
    Region rootRegion = state.graph.addRegion(null, true);
    Region firstRegion = state.graph.addRegion(rootRegion, true);
    processSequence(root.getInstructions(), firstRegion, rootRegion, state);
    // The limit equals the count only when every id from 0 to limit-1 received a node, that is,
    // when the ids are dense.
    assert state.graph.nodeIndex.getLimit() == state.graph.nodeIndex.getCount();
    Region terminalRegion = prepareRegion(rootRegion, state);
    // The tracker is created only after every node exists, and it is sized by the node id limit.
    state.resources = new ResourceTracker(state.graph.nodeIndex.getLimit());

    for (Node2 node : (Iterable<Node2>) state.graph.nodeIndex) {
      // A pinned node takes as its cycle the index of the region holding the nearest preceding
      // non-pseudo instruction. If only pseudo instructions precede it, or none do, it takes the
      // terminal region's index.
      if (node.isPinned()) {
        Region region = null;
        Instruction prev = node.inst.getPrevious();
        if (prev == null) {
          region = terminalRegion;
        } else {
          while (region == null) {
            if (((AbstractInstruction) prev.getPayload()).isPseudo()) {
              prev = prev.getPrevious();
              if (prev == null) {
                region = terminalRegion;
              }
            } else {
              region = state.graph.getNode(prev).region;
            }
          }
        }
        node.setCycle(region.index);
      }

      if (node.isBranch()) {
        for (Iterator i = node.inst.getAdjacent().iterator(); i.hasNext();) {
          Node2 adjacent = state.graph.getNode((Instruction) i.next());
          // Only barrier neighbours that were added to the graph after the branch are registered.
          if (node.isOrderedBefore(adjacent) && adjacent.isBarrier()) {
            state.resources.add(adjacent);
          }
        }
      } else if (node.isEntry()) {
        assert node.inst.getPredicate() != null;
        registerNodes(node.inst.getTrueBranch(), state);
        CopyableList falseBranch = node.inst.getFalseBranch();

        // With no false branch and no side effects, the previous instruction's node is registered
        // so that its state is kept, but only if it was added after this entry.
        if (!falseBranch.isEmpty()) {
          registerNodes(falseBranch, state);
        } else if (!node.hasSideEffects()) {
          // State of previous predecessor must be preserved in lieu of
          // side-effects if there is no false branch.
          assert node.inst.getPrevious() != null;
          Node2 previous = state.graph.getNode(node.inst.getPrevious());

          if (node.isOrderedBefore(previous)) {
            state.resources.add(previous);
          }
        } // no false branch
      } // branch or entry
    }
  }

  private Region processInstruction(Instruction instruction, Region current,
      Region parent, SchedulerState state) {
    // An instruction with several targets starts a new sibling region when the current one already
    // holds nodes. For example, if the current region has 2 nodes and the instruction has 2
    // targets, it heads a new region under the same parent and on the same branch side.
    if (instruction.getTargets().size() > 1 && !current.isEmpty()) {
      current = state.graph.addRegion(parent, current.isTrueBranch);
    }

    Region result = current;

    switch (instruction.getKind()) {
      case PREDICATE: {
        Block inst = instruction.getPredicate();
        // The predicate node gets flags 1, which makes it an entry, pinned and a barrier. Its true
        // branch is nested in a child region of the current region, and its false branch is nested
        // only when non-empty.
        result.addNode(state.graph.addNode(inst, 1,
            state.depthOf(instruction)));
        Region trueRegion = state.graph.addRegion(current, true);
        processSequence(inst.getTrueBranch(), trueRegion, current, state);
        if (!inst.getFalseBranch().isEmpty()) {
          Region falseRegion = state.graph.addRegion(current, false);
          processSequence(inst.getFalseBranch(), falseRegion, current, state);
        }

        // Instructions after the predicate go into a fresh sibling region rather than rejoining
        // the predicate's region.
        result = state.graph.addRegion(parent, current.isTrueBranch);
        break;
      }
      case STATEMENT:
        Node2 node = state.graph.addNode(instruction,
            state.flagsOf(instruction), state.depthOf(instruction));
        if (((AbstractInstruction) instruction.getPayload()).producesValue()) {
          result.addNode(node);
        } else if (instruction.getTargets().size() > 1) {
          result = state.graph.addRegion(parent, current.isTrueBranch);
          result.addNode(node);
        } else {
          result.addNode(node);
        }

        break;
      // Other instruction kinds get no node and leave the region unchanged.
      default:
        break;
    }

    return result;
  }

  /**
   * Initializes earliest/latest cycles for each region and node.
   */
  private void computeBounds(SchedulerState state) {
    // Find bounds for the region by taking the earliest the first node
    // can occur, and the last able to contain the last node.

    for (Iterator i = state.graph.regions.iterator(); i.hasNext();) {
      Region region = (Region) i.next();

      // Empty regions keep null bounds. The bounds come from the first and last nodes in insertion
      // order.
      if (!region.isEmpty()) {
        Node2 first = (Node2) region.nodes.get(0);
        IntSet earliest = first.getEarliestCycle();
        region.earliest = new IntSet(earliest);

        Node2 last = (Node2) region.nodes.get(region.nodes.size() - 1);
        IntSet latest = last.getLatestCycle();
        region.latest = new IntSet(latest);
      }
    } // each region

    // Collect, for each node, the dependents that were added to the
    // graph after it.

    for (Node2 node : (Iterable<Node2>) state.graph.nodeIndex) {
      DependencyTable dependencies = node.inst.getDependencies();

      if (dependencies.isEmpty()) {
        continue;
      }

      // dependents is set here even if no producer passes the filter below. Any node with a
      // non-empty dependency table is therefore fixed.
      node.dependents = new DependencyTable();

      for (Iterator i = dependencies.iterator(); i.hasNext();) {
        Instruction producer = (Instruction) i.next();
        Node2 producerNode = state.graph.getNode(producer);
        // Only producers added after this node are kept. Following dependents therefore always
        // moves to a strictly greater order.
        if (!node.isOrderedBefore(producerNode)) {
          continue;
        }

        SetMultiMap entry = dependencies.getEntry(producer);

        for (Iterator j = entry.entrySet().iterator(); j.hasNext();) {
          Map.Entry mapEntry = (Map.Entry) j.next();
          Dependency dependency = (Dependency) mapEntry.getKey();

          Set deltas = (Set) mapEntry.getValue();
          node.dependents.addDependencies(producerNode, dependency, deltas);
        }

        // Each kept producer is registered with the resource tracker.
        state.resources.add(producerNode);
      }
    }
  }

  private void collectReady(Region candidate, Region region, List ready,
      SchedulerState state) {
    assert candidate != region;
    // Descendant regions contribute only anti nodes; other regions contribute output nodes, a mask
    // that anti nodes also match. A node is rejected when its latency is already in region.latest;
    // for example, with latest containing 2, an output node of latency 2 is skipped.
    boolean after = region.isAncestorOf(candidate);

    for (Node2 node : (List<Node2>) candidate.nodes) {
      if (node.isBarrier() || node.inst.isDeferred()) {
        continue;
      }

      if ((after && node.isAnti()) || (!after && node.isOutput())) {
        if (region.latest == null
            || !region.latest.contains(node.getLatency())) {
          ready.add(node);
        }
      }
    }
  }

  private void collectCandidates(Region region, List ready, SchedulerState state) {
    // The region's own nodes come first, in order. After them come sibling regions on the same
    // branch side of the parent.
    for (Node2 node : (List<Node2>) region.nodes) {
      ready.add(node);
    }

    if (region.parent == null) {
      return; // no parent
    }

    List siblings = region.isTrueBranch ? region.parent.trueChildren
        : region.parent.falseChildren; loop: for (Iterator i = siblings
        .iterator(); i.hasNext();) {
      Region candidate = (Region) i.next();
      if (candidate == region || candidate.isEmpty()) {
        continue;
      }

      Node2 candidateNode = (Node2) candidate.nodes.get(0);
      CopyableList targets = candidateNode.inst.getTargets();
      // For a sibling whose first node has several targets, common narrows to the innermost block
      // of those targets. If two target blocks are not nested either way, the whole sibling is
      // skipped.
      if (targets.size() > 1) {
        // Innermost of the targets' blocks; null if a target has no block.
        Instruction common = ((Instruction) targets.get(0)).getBlock();

        if (common != null) {
          for (int j = 1; j < targets.size(); j++) {
            Instruction targetInstruction = (Instruction) targets.get(j);
            Block block = targetInstruction.getBlock();

            if (block == null) {
              common = null;
              break;
            }

            if (common != block && !common.isNestedIn(block)) {
              if (!block.isNestedIn(common)) {
                continue loop;
              }
              common = block;
            }
          } // all remaining targets
        }

        Block own = candidateNode.inst.getBlock();
        // If the candidate has no block, it is kept only when common exists and has no enclosing
        // block. If it has a block, that block must be nested in common. Siblings with a single
        // target go straight to collectReady.
        if (own == null ? common == null || common.getBlock() != null
            : !own.isNestedIn(common)) {
          continue;
        }
      } // multiple targets

      collectReady(candidate, region, ready, state);
    } // each sibling node
  }

  private void computeHeight(Region region, Node2 node, SchedulerState state) {
    // Zero means the height is not yet computed, so a node whose height ends at 0 is recomputed on
    // each visit. Recursion ends because dependents always have a greater order.
    if (node.height != 0) {
      return; // previously computed
    }
    if (node.dependents != null) {
      for (Iterator i = node.dependents.iterator(); i.hasNext();) {
        Node2 dependent = (Node2) i.next();

        if (dependent.region != region) {
          continue;
        }

        computeHeight(region, dependent, state);
        // The height is the largest dependent height plus this node's latency, counting only
        // dependents in the same region. For example, latency 3 with dependent heights 2 and 5
        // gives 8, before any extra height is added.
        node.height = Math.max(node.height,
            dependent.height + state.getLatency(node));
      }
    }
    node.height += state.getExtraHeight(node);
  }

  private void computeHeights(Region region, SchedulerState state) {
    for (Node2 node : (List<Node2>) region.nodes) {
      computeHeight(region, node, state);
    }

    // Heights are computed region by region, parent first. Each region considers only its own
    // dependents.
    for (Region child : (List<Region>) region.trueChildren) {
      computeHeights(child, state);
    }
    for (Region child : (List<Region>) region.falseChildren) {
      computeHeights(child, state);
    }
  }

  /**
   * Returns the number of cycles to wait before continuing execution.
   */
  private int computeDelay(int cycle, Node2 node, SchedulerState state) {
    int result = 0;
    if (!node.isBarrier()) {
      CopyableList targets = node.inst.getTargets();
      if (targets.size() == 1) {
        Instruction inst = findSpecialInstruction(targets);
        if (inst != null && ((AbstractInstruction) inst.getPayload()).isAnchor()) {
          // The anchor's finish is its recorded cycle plus its latency. If that finish falls after
          // the node's earliest free cycle, the node is delayed.
          int instructionCycle = state.instructionCycles[inst.getId()];
          instructionCycle += state.latencyOf(inst);

          int earliest = state.resources.earliestFree(node);
          if (instructionCycle > earliest) {
            // The search starts at the finish minus the node's delay, no earlier than the earliest
            // free cycle, and moves past occupied instruction slots up to the finish. For example,
            // with finish 12, delay 4, earliest 5 and slots 8 and 9 taken, last becomes 10; at
            // cycle 7 the result is 3.
            int last = instructionCycle - state.delayOf(node);

            if (last < earliest) {
              last = earliest;
            }

            while (last < state.instructions.size()
                && state.instructions.get(last) != null && last < instructionCycle) {
              last++;
            }
            result = last - cycle;
          } // available is later
        } // anchor found
      } // one target
    } // not a barrier
    return result;
  }

  private void collectChildren(Region region, List ready, SchedulerState state) {
    for (Region child : (List<Region>) region.trueChildren) {
      // Because the region is the parent of these children, only anti nodes from them qualify.
      collectReady(child, region, ready, state);
    }
    for (Region child : (List<Region>) region.falseChildren) {
      collectReady(child, region, ready, state);
    }
  }

  private void moveReady(int cycle, List pending, List ready, SchedulerState state) {
    for (Iterator i = pending.iterator(); i.hasNext();) {
      Node2 node = (Node2) i.next();
      // The first list holds waiting nodes and the second the visible ones. A barrier becomes
      // visible only when it is the last node left in its region.
      if (state.resources.isFree(cycle, node)
          && (!node.isBarrier() || node.region.nodes.size() == 1)) {
        ready.add(node);
        i.remove(); // remove from pending
      }
    } // each pending
  }

  protected SchedulerState createState(NodeList2 nodes, Scheduler scheduler) {
    return new SchedulerState(nodes, scheduler);
  }

  private Region prepareRegion(Region region, SchedulerState state) {
    Region result = null;
    List regions = state.graph.regions;

    for (;;) {
      // Trailing empty regions are popped and detached from their parent's child list.
      Region last = (Region) regions.get(regions.size() - 1);
      if (!last.nodes.isEmpty()) {
        break;
      }

      last = (Region) regions.remove(regions.size() - 1);
      assert last.parent != null;

      if (last.isTrueBranch) {
        last.parent.trueChildren.remove(last);
      } else {
        last.parent.falseChildren.remove(last);
      }
    }

    Region prior = (Region) regions.get(regions.size() - 1);
    // If the last non-empty region has more than one node, its final node moves into a new false
    // child of the given region. For example, in [a, b, c], c is moved and [a, b] stay.
    if (prior.nodes.size() > 1) {
      result = state.graph.addRegion(region, false);
      result.addNode((Node2) prior.nodes.remove(prior.nodes.size() - 1));
    } else {
      result = prior;
    }

    assert result != null;
    assert ((Node2) result.nodes.get(0)).isSpecial();
    return result;
  }

  /**
   * Follows single targets from the first of the given instructions until an anchor is reached;
   * returns null where an instruction on the way has more than one target.
   */
  private Instruction findSpecialInstruction(CopyableList instructions) {
    // If the first instruction is already an anchor, it is returned at once.
    Instruction result = (Instruction) instructions.get(0);

    while (result != null
        && !((AbstractInstruction) result.getPayload()).isAnchor()) {
      CopyableList targets = result.getTargets();
      if (targets.size() != 1) {
        return null;
      }

      result = (Instruction) targets.get(0);
    }

    return result;
  }

  private void assignGroup(Region region, int cycle, SchedulerState state) {
    state.regionStarts[region.index] = cycle;

    // Earlier regions still marked -1, which scheduleRegion sets for empty leaf regions, are
    // back-filled with the same start. The back-fill stops at the first region that already has a
    // value. For example, if slots 2 to 4 hold -1, setting region 5 to 9 sets slots 2 to 5 to 9.
    for (int i = region.index - 1; i >= 0 && state.regionStarts[i] == -1; i--) {
      state.regionStarts[i] = cycle;
    }
  }

  private boolean flushPending(boolean isInit, Region region,
      SchedulerState state) {
    // When the region's start is not yet set and work is pending, the start becomes the resolved
    // cycle of the first pending item. Otherwise isInit is returned unchanged.
    if (!isInit && !state.pending.isEmpty()) {
      PendingItem item = (PendingItem) state.pending.get(0);
      int first = state.resolveCycle(item.cycle, item.node);
      assignGroup(region, first, state);
      return true;
    } else {
      return isInit;
    }
  }

  private void initState(SchedulerState state) {
    state.regionStarts = new int[state.graph.regions.size()];
    // regionStarts has one slot per region. Scheduling begins at the scheduler's count, from the
    // root.
    scheduleRegion(state.scheduler.getCount(), state.graph.getRoot(), state);
  }

  /**
   * Returns the {@link ScheduleResult result object} containing the scheduled instruction/cycle
   * arrays.
   */
  @Override
  public ScheduledBlock schedule(Successors successors, NodeList2 nodes,
      Scheduler scheduler) {
    SchedulerState state = createState(nodes, scheduler);
    scheduleBlock(successors, state);
    computeBounds(state);
    computeHeights(state.graph.getRoot(), state);
    // This reserves capacity for 24 entries per instruction; for example, 5 instructions give 120.
    state.instructions = new ArrayList(successors.getAll().size() * 20 * 12
        / 10);
    // The cycle and unit arrays hold one slot per instruction and are indexed by instruction id.
    state.instructionCycles = new int[successors.getAll().size()];
    state.instructionUnits = new int[successors.getAll().size()];

    initState(state);
    return new ScheduledBlock(state.instructions, state.instructionUnits,
        state.instructionCycles, state.regionStarts, state.scheduler);
  }

  private int scheduleRegion(int start, Region region, SchedulerState state) {
    int cycle = start;

    if (region.isEmpty() && region.trueChildren.isEmpty()
        && region.falseChildren.isEmpty()) {
      // An empty leaf region is marked -1 for back-filling. It takes one extra cycle only if the
      // last emitted instruction is a terminator or a call, and an instruction must already have
      // been emitted.
      state.regionStarts[region.index] = -1;
      assert !state.instructions.isEmpty();

      Instruction last = (Instruction) state.instructions.get(state.instructions
          .size() - 1);
      if (last.isTerminator() || last.isCall()) {
        return start + 1;
      } else {
        return start;
      }
    }

    // When starting at cycle 0, the region's start is treated as already set, since the array
    // already holds 0.
    boolean isInit = cycle == 0;
    LinkedList ready = new LinkedList();
    collectCandidates(region, ready, state);
    collectChildren(region, ready, state);
    List visible = new ArrayList();

    while (!region.isEmpty() || !visible.isEmpty()) {
      moveReady(cycle, ready, visible, state);

      // When nothing is free, the scheduler waits one cycle.
      if (visible.isEmpty()) {
        cycle += 1;
      } else {
        Node2 node = pickBest(visible);
        // An output node from another region whose latency is already recorded is dropped without
        // being released, so it stays in its own region.
        if (node.isOutput() && region != node.region
            && region.latest.contains(node.getLatency())) {
          visible.remove(node);
          continue;
        }

        assert node != null;

        if (node.isBarrier()) {
          assert node.isFixed();
          // Before a barrier, every pending node is placed, and the barrier goes no earlier than
          // the latest finish among them.
          isInit = flushPending(isInit, region, state);
          cycle = Math.max(cycle, flushReady(0, state));
        } else if (!node.isFixed()) {
          // A node with no dependents is deferred at the current cycle and leaves its region now.
          // It is placed later by flushReady.
          state.pending.add(new PendingItem(cycle, node));
          node.release();
          continue;
        } else {
          isInit = flushPending(isInit, region, state);
          // A fixed node first places the pending nodes that are at least as high as itself.
          flushReady(node.height, state);
        }

        cycle = state.place(cycle, node);
        state.commit(cycle, node);

        // The first node placed in a region sets the region's start to its cycle plus the delay
        // from computeDelay.
        if (!isInit) {
          isInit = true;
          assignGroup(region, cycle + computeDelay(cycle, node, state), state);
        }

        if (node.isOutput() && region != node.region) {
          assert !region.latest.contains(node.getLatency());
          // Recording the latency blocks a later output node with the same latency from being
          // taken into this region.
          region.latest.add(node.getLatency());
        }

        node.release();

        // Placing a barrier ends work on the region's own nodes.
        if (node.isBarrier()) {
          break;
        }
      } // ready not empty
    }

    for (Region child : (List<Region>) region.trueChildren) {
      // The true children are scheduled before the false children. Each child starts no earlier
      // than pendingFloor, and the cycle is carried from one child to the next.
      cycle = scheduleRegion(Math.max(cycle, state.pendingFloor), child, state);
    }
    for (Region child : (List<Region>) region.falseChildren) {
      cycle = scheduleRegion(Math.max(cycle, state.pendingFloor), child, state);
    }

    // If no node was placed, the region starts at the cycle reached after its children.
    if (!isInit) {
      assignGroup(region, cycle, state);
    }

    // Any pending nodes left are placed here; their finish does not change the returned cycle.
    flushReady(0, state);

    return cycle;
  }

  /**
   * Places the pending nodes whose height is at least the given value and returns the latest
   * cycle at which they finish.
   */
  private int flushReady(int atLeast, SchedulerState state) {
    // Starts at 0, so nothing placed gives 0. For example, placements at cycle 4 with delay 2 and
    // at cycle 6 with delay 1 give 7.
    int offset = 0;

    for (Iterator i = state.pending.iterator(); i.hasNext();) {
      PendingItem item = (PendingItem) i.next();

      if (item.node.height < atLeast) {
        continue;
      }

      int cycle = state.place(item.cycle, item.node);
      state.commit(cycle, item.node);
      int finish = cycle + state.delayOf(item.node);
      offset = Math.max(offset, finish);
      i.remove();
    }

    return offset;
  }

  /**
   * Returns the next node to be scheduled.
   */
  private Node2 pickBest(List visible) {
    int result = 0;

    // An anchor at the head is taken as is; otherwise the non-barrier
    // candidates are compared by height and depth.

    if (!((Node2) visible.get(result)).isSpecial()) {
      for (int i = 1; i < visible.size(); i++) {
        Node2 candidate = (Node2) visible.get(i);
        if (candidate.isBarrier()) {
          // The scan stops at the first barrier, so nodes after a barrier are not compared.
          break;
        }

        Node2 node = (Node2) visible.get(result);
        // A greater height or a greater depth alone is enough to replace the current best. For
        // example, a best of height 5 and depth 1 loses to a candidate of height 3 and depth 2.
        if (node.height < candidate.height || node.depth < candidate.depth) {
          result = i;
        }
      } // each candidate
    }

    return (Node2) visible.remove(result);
  }
}
