package session;

import expr.BinaryExpr;
import expr.BinaryOp;
import expr.ColumnAccess;
import expr.Expression;
import expr.Symbol;
import memory.TemplateSource;
import types.DataType;

/**
 * Collects the equality comparisons between the two inputs of a join from
 * the conjunctions of its condition.
 */
class EqualityCollector {
    private final TemplateSource templates;

    EqualityCollector(TemplateSource templates) {
        this.templates = templates;
    }

    void collect(Expression condition, PairCollection pairs) {
        if (!(condition instanceof BinaryExpr)) {
            return;
        }
        BinaryExpr binary = (BinaryExpr) condition;
        if (binary.getOp() == BinaryOp.AND) {
            collect(binary.getLeft(), pairs);
            collect(binary.getRight(), pairs);
        } else if (binary.getOp() == BinaryOp.EQ
                && binary.getLeft() instanceof ColumnAccess && binary.getRight() instanceof ColumnAccess) {
            Symbol left = ((ColumnAccess) binary.getLeft()).getOp();
            Symbol right = ((ColumnAccess) binary.getRight()).getOp();
            if (left.getOwner() == right.getOwner()) {
                return;
            }
            if (left.getOwner() == pairs.second) {
                Symbol swap = left;
                left = right;
                right = swap;
            }
            DataType common = binary.getOperandType();
            if (common == null) {
                // unresolved comparison: the wider of the two column types
                common = left.getType().getSizeIn(templates, true) >= right.getType().getSizeIn(templates, true)
                        ? left.getType() : right.getType();
            }
            pairs.add(new EqualityPair(left, right, common));
        }
    }
}
