/*
 * Orders BaseExpr2 nodes by their names using compareTo, giving finalizeOrdering its report order;
 * any other type fails the cast in compare.
 */
package app.flow;

import expr.BaseExpr2;

import java.util.Comparator;

class NodeNameComparator implements Comparator {
  final IrOptimizer owner;

   NodeNameComparator(IrOptimizer outer) {
    owner = outer;
  }

  public int compareKeys(BaseExpr2 ck1, BaseExpr2 ck2) {
    return ck1.getName().compareTo(ck2.getName());
  }

  @Override
  public int compare(Object first, Object second) {
    return this.compareKeys((BaseExpr2)first, (BaseExpr2)second);
  }
}
