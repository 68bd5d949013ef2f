/*
 * Turns a filter expression into a FilterNode tree: compile normalizes the expression, then the
 * visitor callbacks recurse through AND and OR nodes and build one FieldCondition for each column
 * comparison. The shared result field carries each subtree's node back to its caller, so it must
 * be read right after each visit. Comparisons against another column are also collected as pending
 * fields in the MapPair state. A leaf that cannot be encoded yields FieldSolver.NO_SOLUTION, which
 * every enclosing AND or OR passes upward.
 */
package app.codec;

import app.diagnostics.MessageReporter;
import expr.BinaryExpr;
import expr.BinaryOp;
import expr.ColumnAccess;
import expr.ColumnRef;
import expr.DefaultVisitor;
import expr.ExprEvaluator;
import expr.Expression;
import expr.IncompatibleTypesException;
import expr.Symbol;
import expr.Value;
import memory.TemplateSource;
import types.DataType;

import java.util.Map;

/**
 * Compiles a filter {@link Expression} into a tree of {@link FilterNode}s. Comparisons against
 * other columns are recorded as pending fields.
 */
final class ExpressionCompiler extends DefaultVisitor {

    private final FontContext schema;

    private final MessageReporter sink;

    /**
     * Output slot of the most recent visit; compileTree reads it immediately, because nested
     * visits overwrite it.
     */
    private FilterNode result;

    /**
     * True when assertions are off for FieldLayout's class; the checks below throw AssertionError
     * only when this is false.
     */
    static final boolean assertionsDisabled = !FieldLayout.class
            .desiredAssertionStatus();

    ExpressionCompiler(FontContext schema, MessageReporter sink) {
        this.schema = schema;
        this.sink = sink;
    }

    /** Leaf encoding */
    private FilterNode compileLeaf(BinaryOp op, Symbol rel, Expression constant, MapPair state) {
        // Precondition: only comparison operators reach a leaf, and AND and OR are handled in
        // visitBinary.
        if (!op.isComparison() && !assertionsDisabled)
            throw new AssertionError();

        // Current offset
        Integer currentOffset = (Integer) state.byIndex.get(rel.getName());

        // Convert to bytes
        DataType type = rel.getType();
        int limit = schema.wordsFor(type.getSizeIn(schema, true));

        if (constant instanceof ColumnRef) {
            // The column's name must have an offset in byIndex, or intValue fails on the missing
            // entry.
            FieldCondition cond = createOp(op, rel, currentOffset.intValue(), limit, constant);

            // Comparison against another column is recorded as a pending field
            String realName = ((ColumnRef) constant).getName2();
            // There is one PendingField per referenced column name, created on first use, so two
            // comparisons against column b share a PendingField holding two OffsetBounds entries.
            PendingField want = (PendingField) state.byName.get(realName);
            if (want == null) {
                want = new PendingField(realName, constant.getType());
                state.byName.put(realName, want);
            }
            want.entries.add(new OffsetBounds(currentOffset.intValue(), limit, cond));
            return cond;
        }
        else if (constant.isConstant()) {
            // the comparators compare the field's own words: the constant in the field's type
            try {
                // The literal is first converted to the column's type; a value that cannot be
                // converted is reported with its source text and yields NO_SOLUTION instead of
                // throwing.
                return createOp(op, rel, currentOffset.intValue(), limit, ((Value) constant).convertTo(type, null));
            } catch (IncompatibleTypesException e) {
                sink.reportInvalidConstant(((Value) constant).getSourceText(), type.getName(), constant.getSpan());
                return FieldSolver.NO_SOLUTION;
            }
        }
        else {
            // Operands that are neither a column reference nor a constant cannot be encoded, so
            // they are reported and the leaf yields NO_SOLUTION.
            sink.reportBlockDirect(constant);
            return FieldSolver.NO_SOLUTION;
        }
    }

    private FieldCondition createOp(BinaryOp op, Symbol key, int fieldOffset, int size,
            Expression constant) {
        // Maps the comparison to the operator code stored in the condition: EQ 1, NEQ 2, LT 3, GT
        // 4, LTE 5, GTE 6.
        switch (op) {
        case EQ:
            return new FieldCondition(false, 1, key, fieldOffset, size, constant);
        case LT:
            return new FieldCondition(false, 3, key, fieldOffset, size, constant);
        case GT:
            return new FieldCondition(false, 4, key, fieldOffset, size, constant);
        case LTE:
            return new FieldCondition(false, 5, key, fieldOffset, size, constant);
        case GTE:
            return new FieldCondition(false, 6, key, fieldOffset, size, constant);
        case NEQ: {
            // A NEQ spanning more than one word uses code 1 with the flag set instead of code 2;
            // when assertions are on, this is only allowed for variable-length types.
            boolean multibyte = size > 1;
            if (multibyte && !assertionsDisabled)
                if (!key.getType().isVariableLength())
                    throw new AssertionError();
            return new FieldCondition(multibyte, multibyte ? 1 : 2, key, fieldOffset, size, constant);
        }
        // Any other operator fails the assertion, or returns null when assertions are off.
        default:
            if (!assertionsDisabled)
                throw new AssertionError(op);
            return null;
        }
    }

    private FilterNode compileTree(Expression constant, MapPair keyPairs) {
        visit(constant, keyPairs);
        return this.result;
    }

    /**
     * Entry point: wraps both maps as the shared state and normalizes the expression before
     * walking it.
     */
    FilterNode compile(Expression visit, Map original, Map rewritten) {
        MapPair keyPairs = new MapPair(original, rewritten);
        return compileTree(ExprEvaluator.normalize(visit), keyPairs);
    }

    public boolean visitBinary(BinaryExpr op, MapPair keyPairs) {
        // Both sides are compiled into locals before the result is set, because each recursive
        // compileTree overwrites this.result.
        if (op.getOp() == BinaryOp.AND) {
            FilterNode lhs = compileTree(op.getLeft(), keyPairs);
            FilterNode rhs = compileTree(op.getRight(), keyPairs);

            if (lhs == FieldSolver.NO_SOLUTION || rhs == FieldSolver.NO_SOLUTION)
                this.result = FieldSolver.NO_SOLUTION;
            else
                this.result = new AndCondition(lhs, rhs);
        }
        else if (op.getOp() == BinaryOp.OR) {
            // If either side is NO_SOLUTION, the whole disjunction becomes NO_SOLUTION; the other
            // side is not kept.
            FilterNode lhs = compileTree(op.getLeft(), keyPairs);
            FilterNode rhs = compileTree(op.getRight(), keyPairs);

            if (lhs == FieldSolver.NO_SOLUTION || rhs == FieldSolver.NO_SOLUTION)
                this.result = FieldSolver.NO_SOLUTION;
            else
                this.result = new OrCondition(lhs, rhs);
        }
        else if (op.getOp().isComparison()) {
            if (op.getLeft() instanceof ColumnAccess) {
                Symbol left = ((ColumnAccess) op.getLeft()).getOp();
                this.result = compileLeaf(op.getOp(), left, op.getRight(), (MapPair) keyPairs);
            }
            else if (op.getRight() instanceof ColumnAccess) {
                // Column on the right: swap the operands and invert the operator.
                Symbol left = ((ColumnAccess) op.getRight()).getOp();
                // For 5 < x the column is x, and the inverted operator is applied with 5 as the
                // constant.
                BinaryOp realOp = op.getOp().invert();
                this.result = compileLeaf(realOp, left, op.getLeft(), (MapPair) keyPairs);
            }
        }
        else {
            if (!assertionsDisabled)
                throw new AssertionError(op.getOp());
        }
        return false;
    }

    @Override
    public boolean enter(BinaryExpr op, Object keyPairs) {
        // Routes the generic visitor callback to visitBinary with the typed state.
        return visitBinary(op, (MapPair) keyPairs);
    }
}
