/*
 * A binary operator node holding an operator, a left and right operand, and two data types.
 * Substitution builds a new node from substituted operands, while accept lets a visitor replace
 * the operands of this node in place. Evaluation and simplification are handed to the Evaluator
 * through evalBinary and simplifyBinary. Equality and hashing look at the operator and both
 * operands only.
 */
package expr;

import app.workflow.ValueVisitor;

import types.DataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BinaryExpr extends BaseExpr {
    /**
     * Field bindings for left operand, operator and right operand, in that order, built once when
     * the class loads.
     */
    private static final List FIELDS;

    static {
        List list = new ArrayList();
        list.add(new LeftOperandField("leftOperand", BinaryExpr.class, Expression.class));
        list.add(new OpField("op", BinaryExpr.class, BinaryOp.class));
        list.add(new RightOperandField("rightOperand", BinaryExpr.class, Expression.class));
        // Arrays.asList over the copied array gives a fixed-size list: elements can be replaced,
        // but adding or removing throws.
        FIELDS = Arrays.asList(list.toArray());
    }

    protected final BinaryOp op;

    /**
     * The second type passed to the constructor, returned by getOperandType and carried unchanged
     * into every node built by substitute2 and withInvertedOp.
     */
    protected final DataType resultType;

    /**
     * Left is substituted before right, and the result is a new node with the same types and
     * operator; this node and its operand fields are left as they were.
     */
    public BinaryExpr substitute2(final ValueVisitor bindings) {
        final Expression l, r;

        l = left.substitute6(bindings);
        r = right.substitute6(bindings);

        return new BinaryExpr(getType(), op, resultType, l, r);
    }

    public boolean equals(Object obj) {
        final BinaryExpr e;

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof BinaryExpr)) {
            return false;
        }

        e = (BinaryExpr) obj;

        // Neither getType() nor resultType is compared, so two nodes that differ only in their
        // types are equal; hashCode uses the same three parts, keeping the two consistent.
        return op == e.op
            && left.equals(e.left)
            && right.equals(e.right);
    }

    public BinaryExpr(DataType t, BinaryOp op, DataType r, Expression left, Expression right) {
        super(t);

        this.resultType = r;
        this.op = op;
        this.left = left;
        this.right = right;
    }

    public Expression bind(Evaluator testCtx) throws EvaluationException {
        return testCtx.simplifyBinary(this);
    }

    public Value evaluate(Evaluator testCtx) throws EvaluationException {
        return testCtx.evalBinary(this);
    }

    public List getChildren() {
        return Arrays.asList(new Expression[] {left, right});
    }

    public ExprCategory getCategory() {
        return op.getCategory();
    }

    public int getPrecedence() {
        // One more than the larger operand precedence, e.g. operands at 2 and 5 give 6.
        return Math.max(left.getPrecedence(), right.getPrecedence()) + 1;
    }

    protected Expression left;

    public Expression getLeft() {
        return left;
    }

    public BinaryOp getOp() {
        return op;
    }

    public DataType getOperandType() {
        return resultType;
    }

    public Expression getRight() {
        return right;
    }

    public int hashCode() {
        return (31 * left.hashCode() + op.hashCode()) * 31
               + right.hashCode();
    }

    /**
     * The assertion runs only when assertions are enabled; the new node reuses the same operand
     * objects with op.invert().
     */
    public BinaryExpr withInvertedOp() {
        assert isNegation();
        return new BinaryExpr(getType(), op.invert(), resultType, left, right);
    }

    /**
     * Returns true if both the left and the right expressions are constant.
     */
    public boolean isConstant() {
        return left.isConstant() && right.isConstant();
    }

    public boolean isNegation() {
        return op.isInvertible();
    }

    protected Expression right;

    public void setLeft(Expression value) {
        left = value;
    }

    public void setRight(Expression value) {
        right = value;
    }

    /**
     * Operands are replaced only when enter returns true, but leave is called in either case.
     */
    public void accept(Visitor cb, Object param) {
        if (cb.enter(this, param)) {
            left = cb.visit(left, param);
            right = cb.visit(right, param);
        }
        cb.leave(this, param);
    }

    /**
     * Goes through withInvertedOp, so the same isNegation assertion applies.
     */
    public Expression negate() {
        return withInvertedOp();
    }

    /**
     * Each substitution entry point routes to substitute2.
     */
    public Expression substitute6(ValueVisitor bindings) {
        return substitute2(bindings);
    }

    public Node2 substitute(ValueVisitor bindings) {
        return substitute2(bindings);
    }
}
