/*
 * Holds the state shared while one graph is emitted: the graph, the NodeList2 sink, a pending
 * destination, the frame stack, labels and a dirty flag that asks for restructuring. Nodes pass
 * through emitNode into the current frame, which files them and links control successors.
 * takePending and setPending bracket sub-visits so a destination reaches only the intended
 * expression.
 */
package app.flow;

import expr.BaseExpr2;
import expr.Expression;
import expr.TempVariable;
import collections.CopyableList;
import alloc.NodeList2;

import java.util.HashMap;
import java.util.Map;

abstract class VisitContext {

  static final int[] EMPTY_INTS = new int[0];

  public final FlowGraph graph;
  public final NodeList2 sink;
  public BaseExpr2 destination;
  final FrameStack frames = new FrameStack();
  int counter = 0;
  boolean dirty;

  public VisitContext(FlowGraph root, NodeList2 nodes) {
    this.graph = root;
    this.sink = nodes;
  }

  public void emitNode(FlowNode a) {
    // A closed frame still files the node but marks it inactive, so updateLast leaves it out of
    // successor links.
    if (!currentFrame().isOpen()) a.setActive(false);
    appendNode(a);
  }

  public void registerLabel(String lbl, Frame ctx) {
    assert ctx.kind == FrameKind.BLOCK || ctx.type == BlockKind.LOOP;
    labels.put(lbl, ctx);
  }

  final Map labels = new HashMap();

  public void pushGraphNode(FlowNode node) {
    emitNode(node);
  }

  public void emitJump(Operand target) {
    StatementNode j = graph.newBlockNode(target);
    emitNode(j);
  }

  private void appendNode(FlowNode srcNodeInfo) {
    currentFrame().addNode(srcNodeInfo);
    currentFrame().updateLast(srcNodeInfo);
  }

  public void pushList(GraphNode l, boolean k) {
    frames.push(new Frame(l, k));
  }

  public void pushListAt(GraphNode l, boolean append, int pos) {
    frames.push(new Frame(l, append, pos));
  }

  public void pushCollection(CopyableList ad) {
    frames.push(new Frame(ad));
  }

  public void addTarget(Target z) {
    currentFrame().setTarget(z, true);
  }

  public int evaluateIndex(Expression z) {
    return sink.countOf(z);
  }

  public Frame getLabel(String lbl) {
    return (Frame) labels.get(lbl);
  }

  public String uniqueName(String k) {
    // Appends and advances the counter, so two calls with prefix p give p0, then p1.
    return k + counter++;
  }

  public Target currentTarget() {
    return currentFrame().target;
  }

  public String nextLabel() {
    return uniqueName("$LL$");
  }

  public Frame currentFrame() {
    return frames.peek();
  }

  public Frame rootFrame() {
    var ctx = frames.top;
    while (ctx.parent != null) ctx = ctx.parent;
    return ctx;
  }

  public void closeCurrent() {
    currentFrame().closeFrame();
  }

  public void pushBlock() {
    frames.push(new Frame(FrameKind.BLOCK));
  }

  public void pushLoop() {
    frames.push(new Frame(FrameKind.LOOP));
  }

  public BaseExpr2 takePending() {
    BaseExpr2 taken = destination;
    destination = null;
    return taken;
  }

  public Expression resolveExpr(Expression e) {
    var z = takePending();
    if (z != null) {
      return z;
    } else {
      sink.indexOf(e);
      return e;
    }
  }

  public BaseExpr2 makePending(Expression e) {
    BaseExpr2 z = takePending();
    if (z == null) {
      // With no destination pending, a temporary is created for e and its relation to e is
      // recorded in the sink.
      z = new TempVariable(e, true);
      sink.distance(z, e);
    }
    return z;
  }

  public void setPending(BaseExpr2 w) {
    destination = w;
  }

  public Frame popFrame() {
    closeCurrent();
    var popped = frames.pop();
    // The enclosing frame adopts the popped frame's pending target, and its open and enabled flags
    // both take the popped frame's enabled state.
    if (popped.pending != null) {
      boolean enabled = popped.isEnabled();
      currentFrame().setTarget(popped.pending, enabled);
      currentFrame().setEnabled(enabled);
    }
    return popped;
  }

  @Override
  public String toString() {
    return graph.toString();
  }
}
