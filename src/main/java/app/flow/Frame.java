/*
 * Represents one level of the frame stack used while flow nodes are emitted: it passes each node
 * to its Target and links control nodes to the node emitted next. lastNode holds the latest active
 * control node, and deferred collects control nodes whose successor is still unknown; updateLast
 * gives all of them the next active node as successor. A frame built from a FrameKind has no
 * target until one is set, and a LOOP-kind frame hands its first node to its parent as the loop
 * node. closeFrame passes any deferred nodes still unlinked up to the parent.
 */
package app.flow;

import collections.CopyableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Frame {

  final FrameKind kind;
  final BlockKind type;
  ListTarget pending;
  Target target;
  Frame parent;
  /**
   * When open is false, VisitContext.emitNode marks new nodes inactive; when enabled is false,
   * addNode drops them.
   */
  boolean open = true;
  boolean enabled = true;
  final GraphNode block;
  FlowNode loopNode;

  public Frame(CopyableList ad) {
    block = null;
    type = null;
    target = new CollectionTarget(ad);
    kind = null;
    negated = false;
  }

  public Frame(FrameKind v) {
    block = null;
    type = v == FrameKind.LOOP ? BlockKind.LOOP : null;
    kind = v;
    negated = false;
  }

  public Frame(GraphNode l, boolean k) {
    this(l, new ListTarget(l, k));
  }

  public Frame(GraphNode l, boolean k, int ad) {
    this(l, new ListTarget(l, k, ad));
  }

  private Frame(GraphNode l, ListTarget t) {
    block = l;
    type = l.getBlockKind();
    kind = null;
    target = t;
    if (isLoop()) {
      loopNode = l;
    }
    // Records which of the block's two lists this frame fills, taken from the ListTarget's prepend
    // flag.
    negated = t.prepend;
  }

  public void addNode(FlowNode s) {
    if (!enabled) return;
    if (tryCapture(s)) return;
    target.add(s);
  }

  public void deferAll(List b) {
    if (deferred == null) deferred = new ArrayList<>();
    deferred.addAll(b);
  }

  public void deferNode(FlowNode j) {
    deferAll(Arrays.asList(j));
  }

  public void flushDeferred() {
    if (lastNode != null) {
      if (lastNode.isControl()) deferNode(lastNode);
      lastNode = null;
    }
  }

  FlowNode lastNode;
  List deferred;

  final boolean isBlockKind() {
    return kind == FrameKind.BLOCK;
  }

  public boolean isEnabled() {
    return enabled;
  }

  private boolean isLoop() {
    return type == BlockKind.LOOP;
  }

  private boolean isLoopKind() {
    return kind == FrameKind.LOOP;
  }

  final boolean hasKind() {
    return kind != null;
  }

  public boolean isOpen() {
    return open;
  }

  final boolean negated;

  public boolean isNegated() {
    assert block != null;
    return negated;
  }

  /**
   * Returns true when the node was taken as the loop node; a BLOCK-kind frame leaves the decision
   * to its parent, which must exist.
   */
  private boolean tryCapture(FlowNode z) {
    if (isLoopKind() && loopNode == null) {
      captureLoopNode(z);
      return true;
    } else if (isBlockKind()) {
      return parent.tryCapture(z);
    }
    return false;
  }

  public void closeFrame() {
    flushDeferred();
    if (deferred != null && parent != null) {
      parent.deferAll(deferred);
      deferred = null;
    }
  }

  /**
   * Inactive nodes are skipped, so a node emitted in a closed frame neither receives nor becomes a
   * successor link.
   */
  public void updateLast(FlowNode lastNode) {
    if (!lastNode.isActive()) return;
    if (this.lastNode != null) {
      if (this.lastNode.isControl()) this.lastNode.setSuccessor(lastNode);
      this.lastNode = null;
    }
    if (lastNode.isControl()) this.lastNode = lastNode;
    if (deferred != null) {
      for (FlowNode j : (List<FlowNode>) deferred) {
        if (j.isControl()) j.setSuccessor(lastNode);
      }
      deferred = null;
    }
  }

  public void setEnabled(boolean enabled) {
    // Opening and enabling change together here, while setOpen changes only open.
    this.open = enabled;
    this.enabled = enabled;
  }

  private void captureLoopNode(FlowNode node) {
    loopNode = node;
    node.setMarked(true);
    parent.addNode(node);
  }

  public void setTarget(Target r, boolean open) {
    this.target = r;
    this.open = open;
  }

  public void addTarget(Target r) {
    if (r != null) setTarget(r, true);
  }

  public void setOpen(boolean b) {
    this.open = b;
  }

  @Override
  public String toString() {
    return (block != null ? block : "(" + kind + ")") + "\n---\n" + target;
  }
}
