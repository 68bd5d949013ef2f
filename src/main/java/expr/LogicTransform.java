/*
 * Base for rewrites of boolean expression trees. transform sends binary nodes to transformBinary,
 * unary nodes to transformNot and everything else to transformLeaf. The static helpers build
 * BOOLEAN_TYPE AND, OR and NOT nodes for the rewritten tree.
 */
package expr;

import types.DataType;

abstract class LogicTransform {
    protected static Expression and(Expression left, Expression right) {
        return new BinaryExpr(DataType.BOOLEAN_TYPE, BinaryOp.AND, DataType.BOOLEAN_TYPE, left, right);
    }

    protected static Expression not(Expression expr) {
        return new UnaryExpr(DataType.BOOLEAN_TYPE, UnaryOp.NOT, expr);
    }

    protected static Expression or(Expression left, Expression right) {
        return new BinaryExpr(DataType.BOOLEAN_TYPE, BinaryOp.OR, DataType.BOOLEAN_TYPE, left, right);
    }

    abstract Object transformBinary(BinaryExpr binary);

    Object transform(Expression expr) {
        if (expr instanceof BinaryExpr)
            return transformBinary((BinaryExpr) expr);
        else if (expr instanceof UnaryExpr)
            return transformNot((UnaryExpr) expr);
        else
            return transformLeaf(expr);
    }

    protected Object transformNot(UnaryExpr un) {
        if (un.op == UnaryOp.NOT) {
            if (un.operand instanceof BinaryExpr) {
                BinaryExpr binary = (BinaryExpr) un.operand;
                switch (binary.op) {
                    case AND:
                        // De Morgan: NOT(a AND b) is rewritten to NOT a OR NOT b and transformed
                        // again, so the negation moves toward the leaves.
                        return transform(or(not(binary.left), not(binary.right)));
                    case OR:
                        return transform(and(not(binary.left), not(binary.right)));
                }
            } else if (un.operand instanceof UnaryExpr) {
                UnaryExpr inner = (UnaryExpr) un.operand;
                if (inner.op == UnaryOp.NOT) {
                    // A double negation is dropped and the inner operand is transformed.
                    return transform(inner.operand);
                }
            }
        }
        // Other unary operators, and NOT over anything else, are passed whole to transformLeaf.
        return transformLeaf(un);
    }

    protected abstract Object transformLeaf(Expression leaf);
}
