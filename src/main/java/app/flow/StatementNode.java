/*
 * A flow-graph node for one statement, with at most one successor: its parent. getSuccessors gives
 * an empty list before the parent is set and a one-element list after. Copies clone the context,
 * unlike IfBlock.
 */
package app.flow;

import collections.CopyableList;
import collections.ObjectArrayList;

class StatementNode extends FlowNode implements CompilationHook {
   StatementNode(Operand context) {
      super(StatementKind.STATEMENT, context);
   }

   public StatementNode copy() {
      return new StatementNode((Operand)context.clone());
   }

   @Override
   public FlowNode getSibling() {
      assert context.isStatement();
      return parent;
   }

   @Override
   public CopyableList getSuccessors() {
      if (parent == null) {
         return ObjectArrayList.empty();
      }
      return new ObjectArrayList(new FlowNode[]{ parent });
   }

   @Override
   boolean isChildless() {
      return parent == null;
   }

   @Override
   void setSuccessor(FlowNode successor) {
      assert isChildless();
      assert successor.isActive();
      // Unlike IfBlock, there is no null check, so with assertions off a second call replaces the
      // parent. The successor must be active.
      parent = successor;
      successor.addChild(this);
   }

   @Override
   void attachChild(FlowNode body) {
      assert context.isStatement();
      setParent(body);
   }

   @Override
   public StatementNode getStatementNode() { return this; }

   @Override public FlowNode copyBlock() { return copy(); }
   @Override public CompilationHook getStatement() { return getStatementNode(); }
   @Override public Instruction getSiblingNode() { return getSibling(); }
   @Override public Object clone() { return copy(); }
}
