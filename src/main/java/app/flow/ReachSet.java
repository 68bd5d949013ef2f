/*
 * An identity set of reached nodes that also answers for wrappers and binding lists by looking
 * inside them.
 */
package app.flow;

import collections.IdentityHashSet;
import expr.Conditional;
import expr.Filterable;
import expr.ListExpr;
import expr.ListExpr3;
import expr.Node2;
import expr.WrapperExpr;

import java.util.List;
import java.util.Set;

class ReachSet {
   final Set nodes;

   public ReachSet(int size) {
      // Elements compare by reference, so an equal but distinct node is not found.
      this.nodes = new IdentityHashSet(size);
   }

   public void add(Node2 node) {
      assert !contains(node);
      nodes.add(node);
   }

   public boolean contains(Node2 node) {
      if (nodes.contains(node)) {
         return true;
      }
      // A wrapped one-argument list stands for its only argument, the form CopyRewriter produces;
      // any other wrapper is not reached.
      if (node instanceof WrapperExpr) {
         Filterable inner = ((WrapperExpr)node).getInner();
         if (inner instanceof ListExpr3) {
            List args = ((ListExpr3)inner).getArgs();
            assert args.size() == 1;
            return contains((Node2)args.get(0));
         }
         return false;
      }
      if (node instanceof ListExpr) {
         ListExpr listExpr = (ListExpr)node;
         for (Conditional binding : (Iterable<Conditional>)listExpr) {
            if (contains(binding)) {
               // remember the list itself once one of its bindings is reached
               nodes.add(listExpr);
               return true;
            }
         }
      }
      return false;
   }
}
