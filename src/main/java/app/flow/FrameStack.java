/*
 * Keeps frames as a linked stack through Frame.parent. Pushing a frame that has a FrameKind moves
 * the current top's lastNode and deferred nodes into it, so successor linking carries on inside
 * it; that push needs a non-empty stack.
 */
package app.flow;

public class FrameStack {

  protected FrameStack() {}

  public Frame findFrameOfType(Frame fa, BlockKind type) {
    Frame ctx = fa == null ? top : fa.parent;
    while (ctx != null) {
      if (ctx.type == type) return ctx;
      ctx = ctx.parent;
    }
    return null;
  }

  Frame top;

  public Frame peek() {
    return top;
  }

  public Frame pop() {
    Frame x = top;
    assert x != null;
    top = x.parent;
    x.parent = null;
    return x;
  }

  public void push(Frame top) {
    top.parent = this.top;
    if (top.hasKind()) {
      top.lastNode = this.top.lastNode;
      this.top.lastNode = null;
      top.deferred = this.top.deferred;
      this.top.deferred = null;
    }
    this.top = top;
  }
}
