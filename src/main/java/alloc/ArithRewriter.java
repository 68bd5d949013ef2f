/*
 * Reassociates additions and subtractions when one operand of a binary expression is itself a
 * binary expression. A RewriteState names the original expression and which operand is replaced.
 * visit runs on that replacement, and enter(BinaryExpr) overwrites state.result with a tree
 * rebuilt through the ExpressionBuilder, or with the original when the operators cannot be folded.
 */
package alloc;

import expr.BinaryExpr;
import expr.BinaryOp;
import expr.DefaultVisitor;
import expr.Expression;
import expr.ExpressionBuilder;

class ArithRewriter extends DefaultVisitor<RewriteState> {
    private final ExpressionBuilder factory;

    public ArithRewriter(ExpressionBuilder factory) {
        this.factory = factory;
    }

    @Override
    public Expression visit(Expression node, RewriteState state) {
        // Seed the result with the node itself, so the visited node is returned when enter leaves
        // result alone.
        state.result = node;
        node.accept(this, state);
        return state.result;
    }

    @Override
    public boolean enter(BinaryExpr replacement, RewriteState state) {
        final BinaryExpr original = state.original;

        // When negated is set, the replacement must be the very object held as the original's left
        // operand; otherwise it must be its right operand. Identity is compared, not equality.
        assert !(state.negated ?
                original.getLeft() != replacement :
                original.getRight() != replacement);

        assert !(original.getCategory() != replacement.getCategory());

        BinaryOp op = original.getOp();

        // only chains of ADD/SUB are folded; any other operator keeps the original expression
        if (state.negated) {
            // replacement is the left operand of the original
            switch (replacement.getOp()) {
                // Left-operand case, e.g. original (a + b) - c with replacement a + b: op keeps
                // the original's SUB, giving a + (b - c).
                case ADD:
                break;
                case SUB:
                // A subtraction on the left flips the original operator: (a - b) + c becomes a -
                // (b - c), and (a - b) - c becomes a - (b + c).
                op = (original.getOp() == BinaryOp.ADD)
                        ? BinaryOp.SUB : BinaryOp.ADD;
                break;
                case DIV:
                case MOD:
                case MUL:
                case AND:
                case OR:
                case BIT_AND:
                case BIT_OR:
                case BIT_XOR:
                case BIT_LSHIFT:
                case BIT_RSHIFT:
                case BIT_URSHIFT:
                case EQ:
                case LT:
                case LTE:
                case GT:
                case GTE:
                    state.result = state.original;
                    return false;
                default:
                    // With assertions disabled, an unlisted operator leaves result as the visited
                    // replacement.
                    assert false : "unsupported binary operator: " + replacement.getOp();
                    return false;
            }

            final Expression rhs = factory.binary(op, replacement.getRight(), original.getRight());
            state.result = factory.binary(replacement.getOp(), replacement.getLeft(), rhs);
        } else {
            // replacement is the right operand of the original
            switch (original.getOp()) {
                // Right-operand case, e.g. x + (a - b): op becomes the replacement's SUB and the
                // result is (x + a) - b.
                case ADD:
                    op = replacement.getOp();
                    break;
                case SUB:
                    // Subtracting a sum or difference flips its operator: x - (a + b) becomes (x -
                    // a) - b, and x - (a - b) becomes (x - a) + b.
                    op = replacement.getOp() == BinaryOp.ADD
                            ? BinaryOp.SUB : BinaryOp.ADD;
                    break;
                case DIV:
                case MOD:
                case MUL:
                case AND:
                case OR:
                case BIT_AND:
                case BIT_OR:
                case BIT_XOR:
                case BIT_LSHIFT:
                case BIT_RSHIFT:
                case BIT_URSHIFT:
                case EQ:
                case LT:
                case LTE:
                case GT:
                case GTE:
                    // On this side the original's operator, not the replacement's, decides whether
                    // folding happens.
                    state.result = state.original;
                    return false;
                default:
                    assert false : "unsupported binary operator: " + replacement.getOp();
                    return false;
            }

            final Expression lhs = factory.binary(original.getOp(), original.getLeft(), replacement.getLeft());
            state.result = factory.binary(op, lhs, replacement.getRight());
        }
        // Returning false keeps the visitor out of the replacement's operands, which already sit
        // inside the rebuilt result.
        return false;
    }
}
