/*
 * Drives a fixed series of rewrites over one flow graph that is wrapped in a FlowContext. optimize
 * builds that context and runs the passes in order: it simplifies node structure, replaces
 * redundant expressions and propagates constants, then merges equivalent nodes. When regions are
 * found, it also runs the region passes, followed by a second constant pass and a pruning pass.
 * Every pass changes the shared context's cfg and node table in place, so each pass sees the
 * results of earlier ones, and several rerun analysis or liveness before reading per-node sets.
 * When the reporter is non-null it receives spans after pruning and the sorted leaf nodes at the
 * end.
 */
package app.flow;

import alloc.NodeList2;
import alloc.SliceException;
import app.compile.AddressMode;
import app.diagnostics.MessageReporter;
import app.parse.Span;
import bits.IntSet;
import bits.NodeSet;
import collections.CopyableList;
import collections.IdentityHashSet;
import collections.OpenHashSet;
import expr.BaseExpr2;
import expr.BoolLiteral;
import expr.Category;
import expr.Expression;
import expr.NumericConstant;
import expr.Value;
import memory.TemplateSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Runs the optimization passes over a single flow graph.
 */
public class IrOptimizer {
  /**
   * Passed unchanged into each FlowContext that optimize builds.
   */
  private final TemplateSource context;
  /**
   * May be null; every use is guarded, and a null reporter also skips finalizeOrdering.
   */
  private final MessageReporter reporter;

  public IrOptimizer(TemplateSource templateContext, MessageReporter reportSink) {
    context = templateContext;
    reporter = reportSink;
  }

  /**
   * Requires a non-empty list (asserted) and calls initGraph once before the loop. For each region
   * whose Reassociator finds candidates, it rewrites them starting from the region's entry node,
   * runs checkCompare, then schedules that entry. Regions with no candidates are left untouched.
   */
  private void processGroups(List regions, FlowContext fc) {
    assert !regions.isEmpty();
    fc.initGraph();

    for (Iterator it = regions.iterator(); it.hasNext();) {
      Region region = (Region) it.next();
      Reassociator reassoc = new Reassociator(region, fc);
      Collection sets = reassoc.getCandidates();
      if (!sets.isEmpty()) {
        FlowNode entry = fc.entryFor(region);
        reassoc.rewrite(sets, entry, region);
        reassoc.checkCompare();
        fc.scheduleNode(entry);
      }
    }
  }

  /**
   * Repeats rounds until a round merges nothing. Each round builds a new FlowSolver and recomputes
   * liveIn, liveOut and domSets from scratch, because removing nodes changes cfg size and node
   * indexes. Within a round, for each work item seen at more than one node, findFirstMatch picks
   * an anchor and fills scratch with the nodes that match it.
   */
  private void mergeEquivalentNodes(FlowContext fc) {
    IntSet merged;
    do {
      int nodeCount = fc.cfg.size();
      final IntSet[] liveIn = new IntSet[nodeCount];
      final IntSet[] liveOut = new IntSet[nodeCount];
      final IntSet[] domSets = new IntSet[nodeCount];
      FlowSolver solver = new FlowSolver(fc);
      solver.computeSets(liveIn, liveOut, domSets);
      merged = new IntSet(nodeCount);
      IntSet candidates = new IntSet(nodeCount);
      IntSet scratch = new IntSet(nodeCount);

      for (Iterator it = solver.workItems.values().iterator(); it.hasNext();) {
        WorkItem item = (WorkItem) it.next();
        // An item visited at a single node has nothing to merge with.
        if (item.visited.size() > 1) {
          candidates.assign(item.visited);
          while (!candidates.isEmpty()) {
            scratch.clear();
            int start = solver.findFirstMatch(fc.cfg, item, candidates, scratch, liveIn, domSets);
            // A negative start means no anchor remains among the candidates, so this item is
            // finished.
            if (start < 0)
              break;

            FlowNode anchor = fc.cfg.nodeAt(start);
            assert scratch.cardinality() != 0;
            for (int m = scratch.nextSetBit(0); m >= 0; m = scratch.nextSetBit(m + 1)) {
              FlowNode duplicate = fc.cfg.nodeAt(m);
              // A match whose getIndexes array equals the anchor's is removed at the end of the
              // round. Any other match stays in place, but its context becomes a move from the
              // anchor's depth into its own depth.
              if (Arrays.equals(duplicate.getIndexes(), anchor.getIndexes())) {
                merged.add(duplicate.index);
              } else {
                duplicate.setContext(fc.graph.move(anchor.getDepth(), duplicate.getDepth()));
              }
            }

            // Dropping the anchor and all of its matches shrinks candidates, which is what ends
            // the while loop; otherwise the same start would be found again.
            candidates.remove(start);
            candidates.removeAll(scratch);
          }
        }
      }

      // A null blocking set is passed because this pass has no owners to release.
      fc.cfg.removeNodes(merged, null);
    } while (!merged.isEmpty());
  }

  /**
   * Analysis, liveness, initGraph and dependency building run first, in that order, because the
   * checks below read their results. Sweeps over all nodes repeat until a sweep adds nothing to
   * retained, and the retained nodes are then removed from cfg. A structured node whose evalOp
   * yields TRUE or FALSE becomes a nop and has its branch folded instead of being retained.
   */
  private void pruneUnused(FlowContext fc) throws SliceException {
    fc.runAnalysis();
    fc.computeLiveness(true);
    fc.initGraph();
    final NodeSet registers = fc.buildDependencies();
    final IntSet retained = new IntSet(fc.cfg.size());
    Set deadLocals = new OpenHashSet(fc.cfg.size());
    // Starts true so at least one sweep runs; afterwards it becomes true only when retained.add
    // returns true for a new index.
    boolean progress = true;

    while (progress) {
      progress = false;

      nodeLoop:
      for (Iterator nodeIt = fc.cfg.nodes.iterator(); nodeIt.hasNext();) {
        FlowNode node = (FlowNode) nodeIt.next();
        // Nodes that are already retained are skipped, so each node is handled at most once.
        if (retained.contains(node.index))
          continue;

        // A direct local write is retained without checking its operands; the assert requires that
        // its register has aliases or is not live out.
        if (fc.isLocalDirect(node)) {
          int regId = node.getAttr(0);
          assert !node.aliasInfo.aliasesOf(regId, 3).isEmpty()
                  || !node.liveOut.contains(regId);

          // The node's owner is recorded so the release phase below can decide whether the owner
          // can go too.
          progress |= retained.add(node.index);
          fc.addIfLive(node);
          if (node.owner != null) {
            deadLocals.add(node.owner);
          }
          continue;
        }

        if (node.getSize() > 0) {
          int ref = 0;

          // An INDIRECT operand ends the check without retaining the node. So does a register that
          // is not live out, has no live alias and has a PHANTOM name. A register that is not live
          // out and has no live alias, but is not phantom, is skipped. The first live register
          // decides the outcome: it must pass isDeadWrite, and isUnread for itself and for each
          // alias, and then the loop breaks. If every operand is skipped, the loop also ends and
          // the node is retained.
          while (ref < node.getSize()) {
            AddressMode cat = node.getProperty(ref);
            if (cat == AddressMode.INDIRECT)
              continue nodeLoop;

            int regIndex = node.getAttr(ref);
            IntSet aliases = node.aliasInfo.aliasesOf(regIndex, 3);
            if (!node.liveOut.contains(regIndex)
                    && !node.liveOut.intersects(aliases)) {
              if (fc.nodes.get(regIndex).getName() == Category.PHANTOM)
                continue nodeLoop;

              ++ref;
              continue;
            }

            if (!fc.isDeadWrite(regIndex, cat, aliases)
                    || !fc.isUnread(node, regIndex, registers, retained))
              continue nodeLoop;

            for (int aliasId = aliases.nextSetBit(0); aliasId >= 0; aliasId = aliases.nextSetBit(aliasId + 1)) {
              if (!fc.isUnread(node, aliasId, registers, retained))
                continue nodeLoop;
            }
            break;
          }

          progress |= retained.add(node.index);
          fc.addIfLive(node);
          if (node.owner != null) {
            deadLocals.add(node.owner);
          }
          continue;
        }

        // A structured node with both then and else clauses empty is retained outright. Otherwise
        // its evaluated condition decides whether to fold it; any value other than TRUE or FALSE
        // leaves it alone.
        if (node.isStructured() && !node.isDone()) {
          if (node.getThenClause().isEmpty()
                  && node.getElseClause().isEmpty()) {
            progress |= retained.add(node.index);
            fc.addIfLive(node);
            continue;
          }

          Value outVal = fc.evalOp(node);
          if (outVal == BoolLiteral.TRUE) {
            node.setContext(fc.graph.nop());
            fc.foldBranch(node.getControlNode(), true, retained);
            continue;
          }

          if (outVal == BoolLiteral.FALSE) {
            node.setContext(fc.graph.nop());
            fc.foldBranch(node.getControlNode(), false, retained);
          }
        }
      }
    }

    // With owners recorded, retained nodes are removed through a blocking set, and owners are then
    // released in rounds. Each round's releases are removed before the next round starts, and the
    // loop stops when a round releases nothing.
    if (!deadLocals.isEmpty()) {
      IdentityHashSet blocked = new IdentityHashSet();
      fc.cfg.removeNodes(retained, blocked);
      IntSet released = new IntSet(fc.cfg.size());

      while (true) {
        for (Iterator it = deadLocals.iterator(); it.hasNext();) {
          GraphNode ownerNode = (GraphNode) it.next();
          // A top-level owner gets one chance: it is released if ReleaseCheck allows, and it
          // leaves deadLocals either way.
          if (ownerNode.owner == null) {
            if (ReleaseCheck.isReleasable(ownerNode, blocked)) {
              released.add(ownerNode.index);
              fc.addIfLive(ownerNode);
            }
            it.remove();
            continue;
          }

          // A nested owner is released if its own owner was released earlier in this round or
          // ReleaseCheck allows. Otherwise it stays in deadLocals for the next round.
          if (!released.contains(ownerNode.owner.index)
                  && !ReleaseCheck.isReleasable(ownerNode, blocked))
            continue;

          released.add(ownerNode.index);
          it.remove();
          fc.addIfLive(ownerNode);
        }

        if (released.isEmpty())
          break;

        fc.cfg.removeNodes(released, blocked);
        released.clear();
      }
    } else {
      // With no owners recorded, one removal with no blocking set is enough.
      fc.cfg.removeNodes(retained, null);
    }

    // Reports each span left in fc.pending after pruning.
    if (reporter != null) {
      final Iterator pendingIt = fc.pending.iterator();
      while (pendingIt.hasNext()) {
        Span key = (Span) pendingIt.next();
        reporter.reportEmptyLine(key);
      }
    }
  }

  /**
   * The TripleBlock analyses must run in this order: collect, availability, anticipation,
   * placement. For each item that occurs at more than one node, the method then walks the nodes.
   * Where the item is both inserted and available, it inserts a clone of the item's operand that
   * targets a shared cached value. Where the item is used, and is either not inserted there or is
   * available, the node's context becomes a move from that cached value.
   */
  private void replaceRedundant(FlowContext fc) {
    TripleBlock transfer = new TripleBlock(fc);
    transfer.collectItems();
    transfer.computeAvailability();
    transfer.computeAnticipation();
    transfer.computePlacement();

    // Indexed by item.index, with 0 meaning not yet resolved, so each item calls resolveConstant
    // at most once; item indexes must stay below workItems.size().
    final int[] cached = new int[transfer.workItems.size()];
    // The walk uses this snapshot so that nodes inserted below are not visited in the same walk.
    CopyableList originals = fc.cfg.nodes.copy();

    for (Iterator itemIt = transfer.workItems.values().iterator(); itemIt.hasNext();) {
      WorkItem item = (WorkItem) itemIt.next();
      if (item.visited.size() > 1) {
        for (Iterator entryIt = originals.iterator(); entryIt.hasNext();) {
          FlowNode current = (FlowNode) entryIt.next();
          if (transfer.insertionsAt(current).contains(item.index)
                  && transfer.available[current.index].contains(item.index)) {
            int cache = cached[item.index];
            if (cache == 0) {
              cache = fc.resolveConstant(item.node.getDepth(), true);
              cached[item.index] = cache;
            }

            Operand clone = (Operand) item.node.clone();
            clone.setTarget(cache);
            StatementNode statement = new StatementNode(clone);

            fc.cfg.insertNode(statement, null, current, true);
          }

          IntSet aliases = transfer.usesAt(current);
          if (aliases != null && aliases.contains(item.index)
                  && (!transfer.insertionsAt(current).contains(item.index)
                  || transfer.available[current.index].contains(item.index))) {

            // Relies on an insertion earlier in the walk having filled the cache for this item.
            assert cached[item.index] != 0;
            current.setContext(fc.graph.move(cached[item.index],
                    current.getDepth()));
          }
        }
      }
    }
  }

  /**
   * Sweeps repeat until pruneNodes(erased) returns false; the assert requires erased to be empty
   * at the start of each sweep. Inactive nodes are only checked for having no children.
   * Unstructured entry nodes are attached to cfg.entry. Structured nodes either skip done
   * siblings, or are detached, erased or turned into nops when their sibling directly follows
   * them.
   */
  private void simplifyNodes(FlowContext c) {
    IntSet erased = new IntSet(c.cfg.size());

    for (boolean progress = true; progress; progress = c.pruneNodes(erased)) {
      assert erased.isEmpty();
      Iterator nIt = c.cfg.nodes.iterator();

      while (nIt.hasNext()) {
        FlowNode node = (FlowNode) nIt.next();
        if (!node.isActive()) {
          assert node.children.isEmpty();
        } else if (!node.isStructured()) {
          // Only entry nodes that are neither cfg.entry itself nor already its child get
          // reparented.
          if (node.isEntry() && node != c.cfg.entry && node.parent != c.cfg.entry) {
            node.setParent(c.cfg.entry);
          }
        } else {
          // Skip over siblings that are already done.
          FlowNode sibling;
          // The empty loop stops at the first sibling that is not done; if that differs from the
          // direct sibling, it becomes the body.
          for (sibling = node.getSibling(); sibling.isDone();
               sibling = sibling.getSibling()) {
            ;
          }

          if (sibling != node.getSibling()) {
            node.setBody(sibling);
          } else if (sibling.index == node.index + 1
                  && (!node.isPredicate() || node.getThenClause().isEmpty())
                  && (!node.isInFirstList() || node.owner.getElseClause().isEmpty())) {
            assert sibling.children.contains(node);

            // If the sibling has other children and the owner has more than one branch on this
            // side, node's children are handed over. A structured child whose sibling is node gets
            // sibling as its body; any other structured child except the owner is removed. The
            // owner drops node as a branch, and plain children are reparented to sibling. The
            // while loop only ends if each call removes ch from node.children.
            if (sibling.children.size() > 1) {
              if (node.owner != null
                      && node.owner.branches(node.isInFirstList()).size() > 1) {
                sibling.removeChild(node);

                while (!node.children.isEmpty()) {
                  FlowNode ch = (FlowNode) node.children.get(0);
                  if (ch.isStructured()) {
                    if (ch.getSibling() == node) {
                      ch.setBody(sibling);
                    } else if (ch != node.owner) {
                      node.removeChild(ch);
                    } else {
                      node.owner.removeBranch(node);
                    }
                  } else {
                    ch.setParent(sibling);
                  }
                }

                assert node.children.isEmpty();
              } else if (node.owner == null
                      || !node.getChildren().contains(node.owner)) {
                // A node is erased when it has no owner or the owner is not among its children;
                // otherwise it becomes a nop so the owner link survives.
                erased.add(node.index);
              } else {
                node.setContext(c.graph.nop());
              }
            } else if (node.owner == null
                    || !node.getChildren().contains(node.owner)) {
              erased.add(node.index);
            } else {
              node.setContext(c.graph.nop());
            }
          }
        }
      }
    }

    assert erased.isEmpty();
    Iterator it = c.cfg.nodes.iterator();

    // Each done node whose sibling is an entry takes a clone of that sibling's context.
    while (it.hasNext()) {
      FlowNode node = (FlowNode) it.next();
      if (node.isDone()) {
        assert !node.children.isEmpty();
        FlowNode second = node.getSibling();
        if (second.isEntry()) {
          Operand copy = (Operand) second.context.clone();
          node.setContext(copy);
        }
      }
    }

    if (!erased.isEmpty()) {
      c.pruneNodes(erased);
    }

  }

  /**
   * Each region is paired with the leaf at the same position in collectLeaves' list, which acts as
   * its current clean exit. CoverChecker computes a cover for the region. A covered node whose
   * owner is not also covered is placed at the exit, provided no register of it blocks the move,
   * and it then becomes the new exit.
   */
  private void rewriteGroups(List regions, FlowContext c) {
    assert !regions.isEmpty();
    List exits = c.collectLeaves(regions);
    c.initGraph();
    // Starts true so liveness is computed before the first non-empty cover. It is set again
    // whenever a region's exit changed, so liveness is recomputed only when needed.
    boolean stale = true;

    for (int index = 0; index < regions.size(); ++index) {
      Region region = (Region) regions.get(index);
      FlowNode cleanExit = (FlowNode) exits.get(index);
      CoverChecker coverChecker = new CoverChecker(region, c);
      IntSet cover = coverChecker.computeCover();
      if (!cover.isEmpty()) {
        if (stale) {
          c.computeLiveness(false);
          stale = false;
        }

        probe:
        for (int idx = cover.nextSetBit(0); idx >= 0; idx = cover.nextSetBit(idx + 1)) {
          FlowNode covered = c.cfg.nodeAt(idx);
          if (covered.owner != null && cover.contains(covered.owner.index)) {
            continue;
          }

          // A register blocks the move, and the node is skipped, if it is live out of any region
          // node that is not a peer of the covered node. It also blocks if another region consumer
          // of its live range reads it with the same address mode. Only when neither holds does
          // the check move on to the next register.
          attrs:
          for (int ai = 0; ai < covered.getSize(); ++ai) {
            int regIndex = covered.getAttr(ai);
            Iterator it = region.all.iterator();

            FlowNode place;
            do {
              if (!it.hasNext()) {
                IntSet liveRange = c.solver.operandSets[regIndex];

                for (int j = liveRange.nextSetBit(0); j >= 0; j = liveRange.nextSetBit(j + 1)) {
                  if (j != idx) {
                    FlowNode consumer = c.cfg.nodeAt(j);
                    if (coverChecker.region.contains(consumer)) {
                      for (int k = 0; k < consumer.getSize(); ++k) {
                        if (regIndex == consumer.getAttr(k)
                                && covered.getProperty(ai) == consumer.getProperty(k)) {
                          continue probe;
                        }
                      }
                    }
                  }
                }
                continue attrs;
              }

              place = (FlowNode) it.next();
            } while (!place.liveOut.contains(regIndex)
                    || covered.isPeerOf(place));

            continue probe;
          }

          assert cleanExit.getAncestors().contains(region.root)
                  || cleanExit == region.root;

          // Leave the node in place while the current exit still needs one of its registers.
          for (int a = 0; a < covered.getSize(); ++a) {
            if (cleanExit.liveOut.contains(covered.getAttr(a)))
              continue probe;
          }

          // If the exit lies outside the cover it is substituted by the covered node. Otherwise a
          // non-root covered node replaces the root. A covered root with a parent hands its peer
          // children to that parent, and the parent becomes the new root. The final branch asserts
          // that a root without a parent never gets here.
          if (!cover.contains(cleanExit.index)) {
            assert cleanExit.isNested();
            c.cfg.substituteNode(cleanExit, covered);
          } else if (covered != region.root) {
            c.cfg.replaceNode(covered, region.root);
          } else if (covered.parent != null) {
            List childrenCopy = new ArrayList<FlowNode>(covered.children);
            Iterator chIt = childrenCopy.iterator();

            while (chIt.hasNext()) {
              FlowNode child = (FlowNode) chIt.next();
              if (covered.isPeerOf(child)) {
                child.onParentReplaced(covered, covered.parent);
              }
            }

            region.root = covered.parent;
          } else {
            assert false;
          }

          // The covered node shares the exit's liveOut set and becomes the exit, so later covered
          // nodes in this region are checked against it.
          covered.liveOut = cleanExit.liveOut;
          region.remove(covered);
          cleanExit = covered;
        }

        // Comparing against the original leaf marks liveness stale for the next region once
        // anything moved.
        if (cleanExit != exits.get(index)) {
          stale = true;
        }
      }
    }

    c.releaseLeaves(exits);
  }

  /**
   * Passes run in a fixed order. simplifyNodes and replaceRedundant come before refresh and
   * nextPhase. propagateConstants runs once before merging and again after the region passes. The
   * region passes run only when collectGroups returns regions, and finalizeOrdering runs only when
   * a reporter exists.
   */
  public void optimize(FlowGraph graph, NodeList2 gen, Compiler compiler)
          throws SliceException {
    FlowContext c = new FlowContext(compiler, graph, gen, context);
    simplifyNodes(c);
    replaceRedundant(c);
    c.refresh();
    compiler.nextPhase();
    propagateConstants(c);
    c.runAnalysis();
    mergeEquivalentNodes(c);

    List<Region> regions = c.collectGroups();
    if (!regions.isEmpty()) {
      rewriteGroups(regions, c);
      processGroups(regions, c);
      simplifyDivision(regions, c);
    }

    propagateConstants(c);
    pruneUnused(c);
    c.runAnalysis();

    c.computeLiveness(false);
    if (reporter != null) {
      finalizeOrdering(c);
    }

  }

  /**
   * Each round indexes the nodes. directOps holds the nodes isDirectOnly accepts, definers maps
   * slot values to those nodes, and usersOf maps operand registers to the nodes that read them.
   * Each node's kill set in terminalSets is every other node sharing one of its operands, or,
   * unless the node is critical or a local direct write, an alias of one. ListScheduler.solve then
   * fills inSets with the direct nodes reaching each node. Their values are copied into matching
   * operands and slots, and arithmetic nodes are folded. Rounds repeat while any slot was
   * rewritten.
   */
  private void propagateConstants(FlowContext fc) throws SliceException {
    fc.runAnalysis();
    int nodeCount = fc.cfg.size();

    boolean progress = false;
    do {
      IntSet directOps = new IntSet(nodeCount);
      // Sized by fc.nodes.size() because these arrays are indexed by register and slot values, not
      // by node index.
      IntSet[] usersOf = new IntSet[fc.nodes.size()];
      IntSet[] definers = new IntSet[fc.nodes.size()];

      Iterator nIt;
      FlowNode node;
      for (nIt = fc.cfg.nodes.iterator(); nIt.hasNext(); ) {
        node = (FlowNode) nIt.next();
        if (fc.isDirectOnly(node)) {
          directOps.add(node.index);

          for (int i = 0; i < node.getSlots(); ++i) {
            int op = node.getFlagValue(i);
            IntSet users = definers[op];
            if (users == null) {
              users = new IntSet(nodeCount);
              definers[op] = users;
            }

            users.add(node.index);
          }
        }

        if (node.getSize() > 0) {
          for (int i = 0; i < node.getSize(); ++i) {
            int operand = node.getAttr(i);
            IntSet operandUsers = usersOf[operand];
            if (operandUsers == null) {
              operandUsers = new IntSet(nodeCount);
              usersOf[operand] = operandUsers;
            }

            operandUsers.add(node.index);
          }
        }
      }

      nIt = fc.cfg.nodes.iterator();
      IntSet deps = directOps;
      IntSet[] inSets = new IntSet[nodeCount];
      IntSet[] terminalSets = new IntSet[nodeCount];
      IntSet[] outSets = new IntSet[nodeCount];
      IntSet[] transfers = new IntSet[nodeCount];

      // The loop's update clause allocates transfers[node.index] after each body, so every node
      // gets a transfer set, including nodes with no operands.
      for (; nIt.hasNext(); transfers[node.index] = new IntSet(nodeCount)) {
        node = (FlowNode) nIt.next();
        if (node.getSize() > 0) {
          IntSet cone = new IntSet(nodeCount);

          for (int i = 0; i < node.getSize(); ++i) {
            int operand = node.getAttr(i);
            if (usersOf[operand] != null) {
              cone.addAll(usersOf[operand]);
            }

            if (definers[operand] != null) {
              cone.addAll(definers[operand]);
            }

            if (!node.isCritical() && !fc.isLocalDirect(node)) {
              IntSet aliases = node.aliasInfo.aliasesOf(operand, 3);

              for (int alias = aliases.nextSetBit(0); alias >= 0; alias = aliases.nextSetBit(alias + 1)) {
                if (usersOf[alias] != null) {
                  cone.addAll(usersOf[alias]);
                }

                if (definers[alias] != null) {
                  cone.addAll(definers[alias]);
                }
              }
            }
          }

          cone.remove(node.index);
          terminalSets[node.index] = cone;
        }

        inSets[node.index] = new IntSet(nodeCount);
        outSets[node.index] = new IntSet(nodeCount);
      }

      // The entry's transfer holds only itself. Every other node starts with all direct nodes
      // minus its kill set; for example, with direct nodes {2, 5} and node 7 killed by {5},
      // transfers[7] is {2}.
      int entry = fc.entryNode().index;
      transfers[entry].add(entry);

      int watermark;
      for (watermark = 0; watermark < nodeCount; ++watermark) {
        if (watermark != entry) {
          transfers[watermark].addAll(deps);
          if (terminalSets[watermark] != null) {
            transfers[watermark].removeAll(terminalSets[watermark]);
          }
        }
      }

      ListScheduler.solve(fc.cfg, inSets, outSets, transfers, new LivenessCallback(this, terminalSets, deps));
      // watermark now acts as a change flag; it becomes 1 whenever a slot is rewritten.
      watermark = 0;

      for (int md = deps.nextSetBit(0); md >= 0; md = deps.nextSetBit(md + 1)) {
        FlowNode ln = fc.cfg.nodeAt(md);

        // Each direct node must have one operand and one slot, and its depth must equal its
        // operand register.
        assert ln.getSize() == 1;

        assert ln.getSlots() == 1;

        assert ln.getDepth() == ln.getAttr(0);

        int memberReg = ln.getDepth();

        for (int affected = 0; affected < fc.cfg.size(); ++affected) {
          if (md != affected) {
            FlowNode propagating = fc.cfg.nodeAt(affected);
            if (inSets[propagating.index].contains(ln.index)) {
              int copyFlags = ln.getFlagValue(0);
              if (propagating.getSize() > 0) {
                for (int i = 0; i < propagating.getSize(); ++i) {
                  // An indirect operand naming the copied register gets the copied value as its
                  // bounds.
                  if (propagating.getAttr(i) == memberReg && propagating.getProperty(i).isIndirect()) {
                    propagating.setBounds(i, copyFlags);
                  }
                }
              }

              for (int s = 0; s < propagating.getSlots(); ++s) {
                int slotReg = propagating.getFlagValue(s);
                // Because && binds tighter than ||, isCompatible applies only to the alias case;
                // an exact register match is always rewritten.
                if (slotReg == memberReg
                        || propagating.aliasInfo.aliasesOf(memberReg, 2).contains(slotReg)
                        && fc.isCompatible(copyFlags, slotReg)) {
                  propagating.setSpan(s, copyFlags);
                  watermark = 1;
                  BinaryOp op = fc.mapOp(propagating.context);
                  if (op != null && !propagating.isStructured()) {
                    Value result;
                    try {
                      result = fc.evalNode(op, propagating);
                    } catch (ArithmeticException e) {
                      Expression dep = (Expression) fc.nodes.get(propagating.getFlagValue(1));

                      assert dep.isConstant();

                      assert !dep.isZero();
                      continue;
                    }

                    if (result != null) {
                      propagating.setContext(fc.graph.move(fc.nodes.indexOf(result), propagating.getDepth()));
                    } else {
                      Expression operand = (Expression) fc.nodes.get(copyFlags);
                      // Identities are applied when no constant result comes back, and (s + 1) % 2
                      // picks the other slot. Adding zero, or multiplying by one, moves the other
                      // slot into the depth. Multiplying by zero moves the zero itself. A zero
                      // divisor in slot 1 yields negative infinity when the divisor value is below
                      // zero and positive infinity otherwise; for integer types the assert says
                      // this case never occurs.
                      switch (op) {
                        case ADD:
                          if (operand.isZero()) {
                            int k = propagating.getFlagValue((s + 1) % 2);
                            propagating.setContext(fc.graph.move(k,
                                    propagating.getDepth()));
                          }
                          break;
                        case MUL:
                          if (operand.isZero()) {
                            propagating.setContext(fc.graph.move(copyFlags,
                                    propagating.getDepth()));
                          } else if (operand.isOne()) {
                            int k = propagating.getFlagValue((s + 1) % 2);
                            propagating.setContext(fc.graph.move(k,
                                    propagating.getDepth()));
                          }
                          break;
                        case DIV:
                          if (operand.isZero() && s == 1) {
                            if (operand.getType().isInteger()) {
                              assert false;
                            } else {
                              Value divisor = (Value) fc.nodes
                                      .get(propagating.getFlagValue(1));
                              propagating.setContext(fc.graph.move(
                                      fc.nodes.indexOf(divisor.isBoolean().doubleValue() < 0.0
                                              ? NumericConstant.NEGATIVE_INFINITY
                                              : NumericConstant.POSITIVE_INFINITY),
                                      propagating.getDepth()));
                            }
                          }
                          break;
                        default:
                          break;
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }

      progress = watermark != 0;
    } while (progress);

  }

  /**
   * For each region, each pending group is checked. Every region node whose description uses the
   * group's depth must share one signature, and every entry of the group must be reachable from
   * region.ready. The region is abandoned if a signature differs, an entry is unreachable, or a
   * second group passes.
   */
  private void simplifyDivision(List regions, FlowContext c) {
    c.refresh();
    c.initGraph();

    regionLoop:
    for (Iterator reg = regions.iterator(); reg.hasNext(); ) {
      Region region = (Region) reg.next();
      ConstraintGroup adInsert = null;
      OpSignature adInsertSig = null;

      int gIdx = 0;
      while (gIdx < region.pending.size()) {
        ConstraintGroup grp = (ConstraintGroup) region.pending.get(gIdx);
        OpSignature optExpr = null;
        Iterator it = region.all.iterator();

        // The loop consumes every node in region.all, then takes the else branch exactly once and
        // breaks to the next group.
        while (true) {
          if (it.hasNext()) {
            OpSignature expr = region.describe((FlowNode) it.next(), c);
            if (expr.uses(grp.depth)) {
              if (optExpr == null) {
                optExpr = expr;
              } else if (!optExpr.sameAs(expr)) {
                continue regionLoop;
              }
              continue;
            }
          } else {
            for (Iterator entryIt = grp.entries.iterator(); entryIt.hasNext(); ) {
              Transition tgen = (Transition) entryIt.next();
              if (!tgen.allReachable(region.ready)) continue regionLoop;
            }

            if (adInsert != null) continue regionLoop;

            adInsert = grp;
            adInsertSig = optExpr;
          }
          ++gIdx;
          break;
        }
      }

      if (adInsert != null) {
        Transition adIn = (Transition) adInsert.entries.get(0);
        if (adIn.operand instanceof Value) {
          Value breaking = null;

          // Looks for exactly one breakable predecessor of the root that lies outside the region,
          // writes the group's depth and has a Value argument; a second such predecessor, or a
          // non-Value argument, abandons the region.
          for (int bit = region.root.predSet.nextSetBit(0); bit >= 0; bit = region.root.predSet.nextSetBit(bit + 1)) {
            FlowNode n = c.cfg.nodeAt(bit);
            if (n.getDepth() == adInsert.depth && !region.contains(n)) {
              if (n.isBreakable()) {
                if (breaking != null) {
                  continue regionLoop;
                }

                Expression arg = (Expression) c.nodes.get(n.getFlagValue(0));
                if (!(arg instanceof Value)) {
                  continue regionLoop;
                }

                breaking = (Value) arg;
              }
            }
          }

          if (breaking != null) {
            Expression other;
            // The depth may be either operand of the signature, and the other operand is the
            // bound; if neither operand matches, this continue moves straight to the next region.
            if (adInsertSig.operands[0] == adInsert.depth) {
              other = (Expression) c.nodes.get(adInsertSig.operands[1]);
            } else {
              if (adInsertSig.operands[1] != adInsert.depth) {
                continue;
              }

              other = (Expression) c.nodes.get(adInsertSig.operands[0]);
            }

            if (other instanceof Value) {
              Value bound = (Value) other;
              // For LTE the bound is adjusted by one: decremented when the transition is SUB and
              // incremented otherwise. For example, a bound of 10 becomes 9 under SUB.
              if (adInsertSig.op == BinaryOp.LTE) {
                if (adIn.kind == BinaryOp.SUB) {
                  bound = c.decrement(bound);
                } else {
                  bound = c.increment(bound);
                }
              }

              Value span = c.evalBinary(BinaryOp.SUB, bound, breaking);
              c.evalBinary(BinaryOp.DIV, span, (Value) adIn.operand);
            }
          }
        }
      }
    }

  }

  /**
   * Collects nodes with FieldCount, sorts them by name and reports each one.
   */
  private void finalizeOrdering(FlowContext c) {
    FieldCount nld = new FieldCount();
    List order = nld.collect(c.cfg, c.nodes);
    if (!order.isEmpty()) {
      Collections.sort(order, new NodeNameComparator(this));
      Iterator it = order.iterator();

      while (it.hasNext()) {
        BaseExpr2 node = (BaseExpr2) it.next();
        reporter.reportLeafNode(node);
      }
    }

  }
}
