/*
 * Walks the items of an ElementList with a VisitFlags argument and answers by whether the walk
 * throws. checkSkip uses mode 0x02, so a second set-flag node throws the shared SkipSignal.
 * checkAbort uses mode 0x01, so the first flag-check node throws the shared AbortSignal. A fresh
 * VisitFlags per call keeps state from one check out of the next.
 */
package app.codec;

import app.workflow.ElementList;
import expr.DefaultVisitor;
import expr.NullExpr2;
import expr.NullExpr3;

class FlowVisitor extends DefaultVisitor {

  // true if a flag is set twice while visiting
  boolean checkSkip(ElementList stack) {
    try {
      visitAll(stack.getItems(), new VisitFlags(2));
      return false;
    } catch (SkipSignal ex) {
      return true;
    }
  }

  // true if a flag check is reached while visiting
  boolean checkAbort(ElementList stack) {
    try {
      visitAll(stack.getItems(), new VisitFlags(0x01));
      return false;
    } catch (AbortSignal e) {
      return true;
    }
  }

  public boolean visitSetFlag(NullExpr2 elem, VisitFlags flags) {
    // In mode 0x02, state bit 0x01 records the first set-flag node. The second set-flag node finds
    // the bit already set and ends the walk.
    if ((flags.mode & 0x02) != 0) {

      if ((flags.state & 0x01) != 0) {
        throw skipSignal;
      }
      flags.state |= 0x01;
    }
    return false;
  }

  public boolean visitCheckFlag(NullExpr3 elem, VisitFlags flags) {
    if ((flags.mode & 0x01) != 0)
      throw abortSignal;
    return false;
  }

  @Override
  public boolean enter(NullExpr3 elem, Object arg) {
    return visitCheckFlag(elem, (VisitFlags) arg);
  }

  @Override
  public boolean enter(NullExpr2 elem, Object arg) {
    return visitSetFlag(elem, (VisitFlags) arg);
  }

  //----------------------------------------------------------------

  private final static AbortSignal abortSignal = new AbortSignal();
  private final static SkipSignal skipSignal = new SkipSignal();
}
