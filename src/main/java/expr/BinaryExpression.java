/*
 * Expression node holding a left and a right operand, whose result type defaults to the element
 * type of the left operand's collection type. Substitution builds a new node from the substituted
 * operands and keeps the stored type. Visiting replaces the operands in place with whatever the
 * visitor returns. Equality and hashing depend only on the two operands.
 */
package expr;

import app.workflow.ValueVisitor;
import java.util.Arrays;
import java.util.List;
import types.CollectionType;
import types.DataType;

/**
 * A binary expression.
 * @see TypedExpression
 */
public class BinaryExpression extends TypedExpression
{
    private Expression left;
    private Expression right;

    public BinaryExpression(Expression left, DataType type, Expression right) {
        super(type);
        // Checked only when assertions are enabled; the two-argument constructor instead fails
        // with ClassCastException if the left type is not a CollectionType.
        assert left.getType().isCollection();
        this.left = left;
        this.right = right;
    }
    public BinaryExpression(Expression left, Expression right) {
        this(left, ((CollectionType) left.getType()).getElement(), right);
    }
    public BinaryExpression substituteBinary(ValueVisitor visitor) {
        return new BinaryExpression(left.substitute6(visitor), getType(), right.substitute6(visitor));
    }
    public boolean equals(Object arg) {
        if (this == arg) { return true; }
        if (!(arg instanceof BinaryExpression)) { return false; }
        BinaryExpression o = (BinaryExpression) arg;
        return this.left.equals(o.left)
            && this.right.equals(o.right);
    }
    public Value evaluate(Evaluator ev) throws EvaluationException {
        return ev.evalUnknown(this);
    }
    public List getChildren() {
        return Arrays.asList(new Expression[] { left, right });
    }
    public Expression getLeft() {
        return left;
    }
    public Expression getRight() {
        return right;
    }
    public Category getName() {
        return left.getName();
    }
    public int hashCode() {
        // Multiplication binds tighter than XOR, so left hash 2 and right hash 5 give 62 ^ 5 = 59.
        return 31 * left.hashCode() ^ right.hashCode();
    }
    public boolean isConstant() {
        return left.isConstant() && right.isConstant();
    }
    public boolean isNullable() {
        return left.isNullable();
    }
    public void accept(Visitor visitor, Object acceptor) {
        if (visitor.enter(this, acceptor)) {
            // The return value of enter decides whether the children are walked; leave runs either
            // way.
            left = visitor.visit(left, acceptor);
            right= visitor.visit(right, acceptor);
        }
        visitor.leave(this, acceptor);
    }
    public Expression substitute6(ValueVisitor visitor) {
        return substituteBinary(visitor);
    }
        public Node2 substitute(ValueVisitor visitor) {
        return substituteBinary(visitor);
    }
}
