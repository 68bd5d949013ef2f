/*
 * Reshapes statements before the flow graph is built. Each visit overload puts its node in a
 * one-element holder, runs accept with it, and returns whatever the enter hooks left in slot 0. A
 * chained assignment becomes a list of single assignments, and a wrapped list with several
 * arguments becomes a statement list of one-argument wrappers, the form ReachSet.contains expects.
 */
package app.flow;

import expr.AssignExpr;
import expr.Conditional;
import expr.Copyable;
import expr.DefaultVisitor;
import expr.Expression;
import expr.Filterable;
import expr.ListExpr2;
import expr.ListExpr3;
import expr.Node2;
import expr.StatementList;
import expr.WrapperExpr;

import java.util.ArrayList;
import java.util.List;

class CopyRewriter extends DefaultVisitor<Node2[]> {
   @Override
   public Node2 visit(Node2 node, Node2[] out) {
      // The out argument is ignored; the fresh holder is what the enter hooks overwrite to replace
      // the node.
      Node2[] holder = new Node2[]{node};
      node.accept(this, holder);
      return holder[0];
   }

   @Override
   public Expression visit(Expression expr, Node2[] out) {
      // The holder's runtime type is Expression[], and Java arrays are covariant, so a replacement
      // stored through the Node2[] parameter must be an Expression or the store throws
      // ArrayStoreException.
      Expression[] holder = new Expression[]{expr};
      expr.accept(this, holder);
      return holder[0];
   }

   @Override
   public Conditional visit(Conditional binding, Node2[] out) {
      Conditional[] holder = new Conditional[]{binding};
      binding.accept(this, holder);
      return holder[0];
   }

   private Expression flattenChain(AssignExpr assign, List out) {
      Expression value = assign.getValue();
      if (value instanceof AssignExpr) {
         // Recursion adds the innermost assignment first, and each outer one assigns from the
         // inner target. For a = (b = c) the list becomes [b = c, a = b] and a is returned.
         Expression inner = flattenChain((AssignExpr)value, out);
         assert inner != assign.getValue();
         out.add(new AssignExpr(assign.getTarget(), inner));
      } else {
         out.add(assign);
      }

      return assign.getTarget();
   }

   @Override
   public boolean enter(AssignExpr assign, Node2[] node) {
      if (assign.getValue() instanceof AssignExpr) {
         List assigns = new ArrayList();
         flattenChain(assign, assigns);

         ListExpr2 listExpr= new ListExpr2(assigns);
         visit((Expression) listExpr, node);
         node[0] = listExpr;
      }

      return false;
   }

   @Override
   public boolean enter(WrapperExpr wrapper, Node2[] node) {
      Filterable inner = wrapper.getInner();
      if (inner instanceof ListExpr3) {
         ListExpr3 listExpr = (ListExpr3)inner;
         List args = listExpr.getArgs();

         if (args.size() > 1) {
            StatementList chain = new StatementList();
            for (Copyable arg : (List<Copyable>)args) {
               chain.add(new WrapperExpr(new ListExpr3(listExpr.getType(), arg)));
            }
            node[0] = chain;
         }
      }

      return false;
   }
}
