/*
 * Decides which parts of a kept statement survive filtering against a ReachSet. A node passes if
 * the set holds it, if its wrapped inner node passes, or if any argument or binding of its list
 * does. Any other Filterable or Expression passes regardless.
 */
package app.flow;

import expr.Conditional;
import expr.Copyable;
import expr.Expression;
import expr.Filterable;
import expr.ListExpr;
import expr.ListExpr3;
import expr.Node2;
import expr.NodeFilter;
import expr.WrapperExpr;

import java.util.List;

class ReachFilter implements NodeFilter {
   final ReachSet reachSet;
   final CostAnalyzer owner;

   ReachFilter(CostAnalyzer analyzer, ReachSet set) {
      owner = analyzer;
      reachSet = set;
   }

   @Override
   public boolean test(Node2 node) {
      if (reachSet.contains(node)) {
         return true;
      }

      if (node instanceof WrapperExpr) {
         return test(((WrapperExpr)node).getInner());
      }

      if (node instanceof ListExpr3) {
         // Arguments are looked up with reachSet.contains, not test, so the catch-all never
         // applies to them.
         for (Copyable value : (List<Copyable>)((ListExpr3)node).getArgs()) {
            if (reachSet.contains(value)) {
               return true;
            }
         }
         return false;
      }

      if (node instanceof ListExpr) {
         ListExpr listExpr = (ListExpr) node;
         for (Conditional item : (List<Conditional>)listExpr.getAll()) {
            if (test(item)) {
               // The list is recorded so later lookups find it directly.
               reachSet.add(listExpr);
               return true;
            }
         }
         return false;
      }

      return node instanceof Filterable || (node instanceof Expression);
   }
}
