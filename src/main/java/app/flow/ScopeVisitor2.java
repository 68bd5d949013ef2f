/*
 * Walks statement and expression trees, emits flow nodes into a VisitContext's graph, and then
 * derives dependencies between those nodes. visitStatements drives one graph: it pushes a frame on
 * the roots, visits the statements, emits the entry last so pending control nodes link to it,
 * restructures when a jump marked the context dirty, and renumbers nodes in tree order. Jumps
 * close the current frame through finishFrame, which may leave pending list targets for enclosing
 * frames. analyzeGraph solves definition sets with DataflowAnalyzer and adds true and output
 * dependencies.
 */
package app.flow;

import bits.IntSet;
import bits.NodeSet;
import expr.ArrayAccess;
import expr.ColumnAccess;
import expr.DefaultVisitor;
import expr.Node2;
import expr.Expression;
import expr.ListExpr;
import expr.ListExpr2;
import expr.StatementList;
import expr.Value;
import expr.VariableExpr;
import alloc.NodeList2;

import java.util.Collection;
import java.util.List;

public abstract class ScopeVisitor2<C extends VisitContext> extends DefaultVisitor<C> {

  protected ScopeVisitor2() {}

  /**
   * Emits retNode just after srcNodeInfo, in the same owner list or, without an owner, through a
   * zero-length view of the roots just past it. srcNodeInfo is detached and deferred, so the first
   * active emitted node becomes its successor, and updateLast links the run's last control node to
   * the old parent. Returns the frame's lastNode after the visits; the pushed frame stays on the
   * stack.
   */
  protected FlowNode detachNode(List retNode, FlowNode srcNodeInfo, VisitContext frame) {
    assert srcNodeInfo.parent != null;
    var tgt = srcNodeInfo.owner;
    if (tgt != null) {
      boolean v = srcNodeInfo.isInFirstList();
      int pos = (v ? tgt.firstList : tgt.secondList).indexOf(srcNodeInfo);
      assert pos != -1;
      frame.pushListAt(tgt, v, 1 + pos);
    } else {
      var r = frame.graph.roots;
      int pos = r.indexOf(srcNodeInfo);
      assert pos != -1;
      frame.pushCollection(r.subListView(pos + 1, pos + 1));
    }
    var oldParent = srcNodeInfo.parent;
    srcNodeInfo.setParent(null);
    frame.currentFrame().deferNode(srcNodeInfo);
    for (Node2 x : (List<Node2>) retNode) x.accept(this, frame);
    srcNodeInfo = frame.currentFrame().lastNode;
    assert srcNodeInfo != null;
    frame.currentFrame().updateLast(oldParent);
    return srcNodeInfo;
  }

  /**
   * Wraps all roots but the entry under a temporary IF node T, computes reach sets from the entry,
   * moves each unmarked node next to a chosen reached node, then unwraps T back into the roots.
   */
  private void restructureBlock(FlowGraph C) {
    GraphNode T;
    T = C.newControlNode(BlockKind.IF, null);
    for (FlowNode R : (Iterable<FlowNode>) C.roots) {
      if (R == C.entry) continue;
      T.addFirst(R);
    }
    C.roots.clear();
    T.setParent(C.entry);
    C.roots.add(T);
    if (C.entry.owner == null) C.roots.add(C.entry);

    IntSet[] rs = new IntSet[C.size()];
    IntSet[] sc = new IntSet[C.size()];
    DominatorTree tree = new DominatorTree(C, true);
    tree.build();
    computeReach(C, C.entry, rs, sc);
    // Inverts the reach sets: sc[i] gains every node whose reach set holds i.
    for (var x : (Iterable<FlowNode>) C.nodes) {
      for (var i = rs[x.index].nextSetBit(0); i >= 0; i = rs[x.index].nextSetBit(i + 1))
        sc[i].add(x.index);
    }
    for (var R : (Iterable<FlowNode>) C.nodes) {
      if (R.isMarked()) continue;
      if (rs[R.index].isEmpty()) continue;
      // An ownerless node counts as a child of T; a node already in its scope's sc set stays put.
      var scope = R.owner != null ? R.owner : T;
      if (sc[scope.index].contains(R.index)) continue;
      // best starts at the lowest-indexed reached node and moves on to each later reached node
      // that is a peer of the current best.
      FlowNode best = C.getNodeAt(rs[R.index].nextSetBit(0));
      for (var i = rs[R.index].nextSetBit(best.index + 1); i >= 0; i = rs[R.index].nextSetBit(i + 1)) {
        var q = C.getNodeAt(i);
        if (best.isPeerOf(q)) best = q;
      }
      if (!sc[best.index].contains(R.index)) continue;
      if (R == best) continue;
      // A direct child best takes R into the second list of its control node; otherwise R moves
      // beside the child in its subtree owned by best, before it when that child is done.
      if (R.getChildren().contains(best)) {
        if (best.parent == R) {
          R.owner.removeMember(R);
          best.setParent(null);
          best.getControlNode().addSecond(R);
        }
      } else {
        FlowNode pred = findPredecessor(R, best);
        if (pred != null) {
          if (pred.isDone()) C.moveBefore(R, pred);
          else C.moveAfter(R, pred);
        }
      }
    }
    // The assertion requires T to be the last node, so removing it shifts no other index.
    C.roots.addAll(0, T.firstList);
    ((FlowNode) T.firstList.get(0)).removeChild(T);
    for (FlowNode c : (List<FlowNode>) T.firstList) { c.owner = null; c.setInFirstList(false); }
    T.firstList.clear();
    C.removeNode(T, null);
    assert C.nodes.size() - T.index == 1;
    C.nodes.remove(T.index);
  }
  /**
   * Gives each node six (node, operand) sets sized by graph nodes and sink entries. scan registers
   * each operand's writers before collect fills slotSets, the per-node write rows. predSet and
   * succSet share the reaching and uses arrays, so the solver's results show through them.
   */
  protected void analyzeGraph(FlowGraph f, NodeList2 l) {
    DataflowAnalyzer helper = new DataflowAnalyzer(f, l);
    int s = f.size();
    NodeSet[] t = new NodeSet[s];
    NodeSet[] v = new NodeSet[s];
    NodeSet[] d = new NodeSet[s];
    NodeSet[] e = new NodeSet[s];
    NodeSet[] p = new NodeSet[s];
    NodeSet[] h = new NodeSet[s];
    for (FlowNode x : (Iterable<FlowNode>) f.getNodes()) {
      for (int i = 0; i < x.getSize(); i++) helper.scan(x.getAttr(i), x);
    }
    int l2 = l.size();
    for (FlowNode x : (Iterable<FlowNode>) f.getNodes()) {
      if (x.getSize() > 0) {
        for (int i = 0; i < x.getSize(); i++) helper.collect(x.getAttr(i), x);
      }
      t[x.index] = new NodeSet(s, l2);
      v[x.index] = new NodeSet(s, l2);
      d[x.index] = new NodeSet(s, l2);
      e[x.index] = new NodeSet(s, l2);
      p[x.index] = new NodeSet(s, l2);
      h[x.index] = new NodeSet(s, l2);
      x.predSet = t[x.index];
      x.succSet = d[x.index];
    }
    helper.computeExitSets(f, e, p, h);
    helper.computeEntrySets(f, t, v, d);
    propagateDefs(f, t, d, e, h, helper);
  }

  /**
   * Fills t[a] with a's children whose peer is not a, plus whatever each referrer reaches that a
   * does not enclose. Predicate nodes also get an empty v set. The assertion allows each node to
   * be visited only once.
   */
  private void computeReach(FlowGraph f, FlowNode a, IntSet[] t, IntSet[] v) {
    assert t[a.index] == null;
    t[a.index] = new IntSet(f.size());
    if (a.getKind() == StatementKind.PREDICATE) {
      assert v[a.index] == null;
      v[a.index] = new IntSet(f.size());
    }
    for (FlowNode x : (Iterable<FlowNode>) a.children) {
      if (x.peer != a) { t[a.index].add(x.index); }
    }
    if (a.referrers != null) {
      for (FlowNode x : (Iterable<FlowNode>) a.referrers) {
        computeReach(f, x, t, v);
        for (int i = t[x.index].nextSetBit(0); i >= 0; i = t[x.index].nextSetBit(i + 1)) {
          FlowNode n = f.getNodeAt(i);
          assert n.index == i;
          if (!a.encloses(n)) { t[a.index].add(i); }
        }
      }
    }
  }

  /**
   * For example, if node 2 writes operand 5, reaches node 4, and 4 has slot value 5, the first
   * pass adds a TRUE_DEP from 2 to 4. The second pass adds TRUE_DEPs from x to other writers in
   * its e set, and the third adds OUTPUT_DEPs between non-critical writers of the same operand.
   */
  private void propagateDefs(
      FlowGraph f,
      NodeSet[] t,
      NodeSet[] v,
      NodeSet[] d,
      NodeSet[] e,
      DataflowAnalyzer h) {
    for (FlowNode x : (Iterable<FlowNode>) f.getNodes()) {
      assert x.isActive();
      NodeSet s1 = t[x.index];
      if (!s1.isEmpty() && x.getSlots() > 0) {
        for (int e1 = 0; e1 < x.getSlots(); e1++) {
          int l1 = x.getFlagValue(e1);
          for (int i = s1.nextSetBit(0); i >= 0; i = s1.nextSetBit(i + 1)) {
            if (h.slotSets[i].contains(i, l1)) {
              FlowNode from = f.getNodeAt(i);
              from.addOutgoing(x, l1, Dependency.TRUE_DEP);
            }
          }
        }
      }
      NodeSet s2 = e[x.index];
      if (!s2.isEmpty() && x.getSlots() > 0) {
        for (int e1 = 0; e1 < x.getSlots(); e1++) {
          int l2 = x.getFlagValue(e1);
          for (int j = s2.nextSetBit(0); j >= 0; j = s2.nextSetBit(j + 1)) {
            if (h.slotSets[j].contains(j, l2) && j != x.index) {
              FlowNode other = f.getNodeAt(j);
              x.addOutgoing(other, l2, Dependency.TRUE_DEP);
            }
          }
        }
      }
      if (!x.isCritical()) {
        NodeSet s3 = h.slotSets[x.index];
        if (s3 != null) {
          for (int i3 = s3.get(x.index).nextSetBit(0);
              i3 >= 0;
              i3 = s3.get(x.index).nextSetBit(i3 + 1)) {
            IntSet t1 = h.attrBits[i3];
            NodeSet s4 = t[x.index];
            for (int i4 = s4.nextSetBit(0); i4 >= 0; i4 = s4.nextSetBit(i4 + 1)) {
              if (t1.contains(i4) && i4 != x.index) {
                FlowNode to = f.getNodeAt(i4);
                if (!to.isCritical()) { to.addOutgoing(x, i3, Dependency.OUTPUT_DEP); }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Clears lastNode so nothing that follows gets a fall-through link from the jump, then closes
   * frames up to the root.
   */
  protected void jumpTo(Operand b, VisitContext vc) {
    StatementNode i = vc.graph.newBlockNode(b);
    i.setSuccessor(vc.graph.getEntry());
    vc.emitNode(i);
    vc.currentFrame().lastNode = null;
    finishFrame(vc.rootFrame(), vc);
  }

  public void emitSequence(ListExpr2 list, VisitContext vc) {
    var items = list.getItems();
    vc.sink.distance(list, (Expression) items.get(items.size() - 1));
  }

  /**
   * Searches depth first, last child first and skipping predicates, for a node owned by best; a
   * child's subtree is searched before its earlier siblings.
   */
  FlowNode findPredecessor(FlowNode R, FlowNode best) {
    var i = R.children;
    for (int a = i.size() - 1; a >= 0; a--) {
      var child = (FlowNode) i.get(a);
      if (child.isPredicate()) continue;
      if (child.owner == best) return child;
      var found = findPredecessor(child, best);
      if (found != null) return found;
    }
    return null;
  }

  /** Compiles the statements into the graph of the context. */
  protected void emitAll(List statements, C ctx) {
    visitStatements(statements, ctx);
  }

  /** Computes the dependencies between the nodes of a finished graph. */
  protected void emitFinal(FlowGraph f, NodeList2 l) {
    analyzeGraph(f, l);
  }

  /** Evaluates all items of a list but the last one, which is returned. */
  protected Expression foldList(ListExpr2 list, C ctx) {
    return evaluateLast(list, ctx);
  }

  /** Emits an instruction ending the program: it jumps back to the entry. */
  protected void emitInstruction(Operand op, C ctx) {
    jumpTo(op, ctx);
  }

  /** Emits a jump out of, or back to the head of, the labeled loop. */
  protected void emitLoadNamed(Operand op, String lbl, boolean exit, C ctx) {
    branchTo(op, lbl, exit, ctx);
  }

  /**
   * A given label must be registered; with no label the nearest LOOP-type frame is used. A miss
   * fails the assertion, or throws IllegalStateException when assertions are off.
   */
  protected Frame resolveFrame(String lbl, VisitContext vc) {
    if (lbl != null) {
      Frame labeled = vc.getLabel(lbl);
      if (labeled != null) {
        return labeled;
      } else {
        assert false;
        throw new IllegalStateException();
      }
    }
    Frame loop = vc.frames.findFrameOfType(null, BlockKind.LOOP);
    if (loop != null) return loop;
    assert false;
    throw new IllegalStateException();
  }

  protected boolean visitTerminal(Value s, VisitContext vc) {
    vc.sink.indexOf(s);
    return false;
  }

  /**
   * With no destination, the assertion expects the sink's count for expr to be nonzero after the
   * visit.
   */
  protected int emitIndexed(Expression expr, C vc) {
    var old = vc.destination;
    visit(expr, vc);
    int index = vc.evaluateIndex(expr);
    assert !(old == null && index == 0);
    return index;
  }

  /**
   * The destination is cleared for the operand and restored even if the visit throws.
   */
  protected int emitOperand(Expression z, C vc) {
    var saved = vc.takePending();
    try {
      return emitIndexed(z, vc);
    } finally {
      vc.setPending(saved);
    }
  }

  /**
   * Sets the pending target on each frame from ctx up to, but not including, root.
   */
  private void assignTargets(Frame ctx, ListTarget b, Frame root) {
    while (ctx != null) {
      if (ctx == root) break;
      assert ctx.type != null || ctx.isBlockKind();
      ctx.pending = b;
      ctx = ctx.parent;
    }
  }

  protected boolean visitLiteral(VariableExpr u, VisitContext vc) {
    vc.sink.indexOf(u);
    return false;
  }

  /**
   * Assigns indices in preorder: each node, then its first list, then its second. Swaps inside
   * c.nodes keep position equal to index: if a node at 5 must become 2, the node at 2 moves to 5.
   * Returns the next free index.
   */
  private int renumberNodes(Collection<FlowNode> p, FlowGraph c, int cp) {
    for (var node : p) {
      if (node.index != cp) {
        var displaced = (FlowNode) c.nodes.get(cp);
        c.nodes.set(node.index, displaced);
        c.nodes.set(cp, node);
        displaced.index = node.index;
      }
      node.index = cp++;
      var e = node.getControlNode();
      if (e == null) continue;
      var next = renumberNodes(e.firstList, c, cp);
      var last = renumberNodes(e.secondList, c, next);
      cp = last;
    }
    return cp;
  }

  /**
   * An IF frame whose pending target already aims at its own block is disabled. Otherwise a
   * pending target for the opposite flag's list goes to the ancestors up to fx, unless that list
   * already ends in a done node, which marks the context dirty. The context is also marked dirty
   * when the parent targets this block.
   */
  protected void finishFrame(Frame fx, VisitContext c) {
    Frame ctx = c.currentFrame();
    if (ctx.type == BlockKind.IF) {
      assert ctx.block != null;
      if (ctx.pending != null && ctx.block == ctx.target.getList()) {
        ctx.pending = null;
        ctx.setEnabled(false);
      } else {
        if (ctx.parent != null && ctx.parent.pending != null && ctx.parent.pending.list == ctx.block) {
          c.dirty = true;
        }
        var agents = ctx.block.nodesFor(!ctx.isNegated());
        if (!agents.isEmpty() && ((FlowNode) agents.get(agents.size() - 1)).isDone()) {
          c.dirty = true;
        } else {
          ctx.pending = new ListTarget(ctx.block, !ctx.isNegated());
          assignTargets(ctx.parent, ctx.pending, fx);
        }
      }
      ctx.setOpen(false);
    } else {
      ctx.setOpen(false);
    }
    if (fx.isBlockKind()) c.dirty = true;
  }

  protected void visitStatements(List statements, VisitContext vc) {
    vc.pushCollection(vc.graph.roots);
    var outer = vc.currentTarget();
    for (Node2 c : (List<Node2>) statements) c.accept(this, vc);
    vc.graph.addNode(vc.graph.entry);
    // Reinstalling the outer target reopens the frame, so the entry is emitted active and pending
    // control nodes link to it.
    vc.addTarget(outer);
    vc.emitNode(vc.graph.entry);
    if (vc.dirty) {
      restructureBlock(vc.graph);
    }
    renumberNodes(vc.graph.roots, vc.graph, 0);
  }

  public boolean visitWrapper(ColumnAccess w, VisitContext vc) {
    vc.sink.indexOf(w);
    visit(w.getExpr(), (C) vc);
    return false;
  }
  public boolean visitExpression(ListExpr2 list, VisitContext vc) {
    if (list.isEmpty()) return false;
    Expression last = evaluateLast(list, vc);
    visit(last, (C) vc);
    vc.sink.distance(list, last);
    return false;
  }

  public boolean visitDelegate(StatementList instr, VisitContext vc) {
    visitAll(instr.getAll(), (C) vc);
    return false;
  }

  /**
   * Requires at least one item; earlier items are visited without a destination.
   */
  protected Expression evaluateLast(ListExpr2 list, VisitContext vc) {
    var items = list.getItems();
    if (items.size() > 1) {
      var saved = vc.takePending();
      try {
        for (int i = 0; i < items.size() - 1; i++) visit((Expression) items.get(i), (C) vc);
      } finally {
        vc.setPending(saved);
      }
    }
    return (Expression) items.get(items.size() - 1);
  }

  public boolean visitTwoPart(ArrayAccess x, VisitContext vc) {
    vc.sink.indexOf(x);
    visit(x.getArray(), (C) vc);
    visit(x.getIndex(), (C) vc);
    return false;
  }

  /**
   * The BLOCK frame shares the outer target and takes over the current lastNode and deferred
   * nodes; popFrame passes the unresolved ones back.
   */
  public boolean visitLabeled(ListExpr b, VisitContext vc) {
    var lbl = b.getLabel();
    if (lbl == null) {
      visitAll(b.getAll(), (C) vc);
    } else {
      var outer = vc.currentTarget();
      vc.pushBlock();
      vc.addTarget(outer);
      vc.registerLabel(lbl, vc.currentFrame());
      visitAll(b.getAll(), (C) vc);
      vc.popFrame();
    }
    return false;
  }

  /**
   * An exit defers the jump on the frame's parent, so the next node after that frame becomes its
   * successor; otherwise it links to the loop node.
   */
  protected void branchTo(Operand k, String lbl, boolean c, VisitContext vc) {
    StatementNode j = vc.graph.newBlockNode(k);
    Frame lp = resolveFrame(lbl, vc);
    vc.emitNode(j);
    if (c) {
      lp.parent.deferNode(j);
    } else {
      j.setSuccessor(lp.loopNode);
    }
    assert vc.currentFrame().lastNode == j || !j.isActive();
    vc.currentFrame().lastNode = null;
    finishFrame(lp, vc);
  }

  /**
   * Each override below only routes a visitor hook to the matching visit method, casting the
   * context.
   */
  @Override
  protected boolean matchesVariableExprDefault(VariableExpr u, C frame) {
    return visitLiteral(u, ((VisitContext) frame));
  }

  @Override
  protected boolean matchesValue(Value s, C frame) {
    return visitTerminal(s, ((VisitContext) frame));
  }

  @Override
  public boolean enter(StatementList instr, C frame) {
    return visitDelegate(instr, ((VisitContext) frame));
  }

  @Override
  public boolean enter(ColumnAccess w, C frame) {
    return visitWrapper(w, ((VisitContext) frame));
  }

  @Override
  public boolean enter(ListExpr2 list, C frame) {
    return visitExpression(list, ((VisitContext) frame));
  }

  @Override
  public boolean enter(ListExpr b, C frame) {
    return visitLabeled(b, ((VisitContext) frame));
  }

  @Override
  public boolean enter(ArrayAccess x, C frame) {
    return visitTwoPart(x, ((VisitContext) frame));
  }

  @Override
  public void leave(ListExpr2 list, C vc) {
    emitSequence(list, ((VisitContext) vc));
  }
}
