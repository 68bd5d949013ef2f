package session;

import app.workflow.ElementList;
import app.workflow.ItemRef;
import codegen.CompilerContext;
import expr.AssignExpr;
import expr.BaseExpr2;
import expr.BinaryOp;
import expr.Category;
import expr.ColumnAccess;
import expr.Conditional;
import expr.Declaration;
import expr.Expression;
import expr.ExpressionBuilder;
import expr.FunctionCall;
import expr.VariableRef;
import expr.WrapperExpr2;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the aggregate rewriters: every aggregate call in the statements of
 * an aggregate node is replaced by a state column that is updated from its
 * previous value (count: +1, sum: +argument, min/max: the smaller/larger).
 */
abstract class AggregateRewriter {
    protected final CompilerContext config;
    protected final ExpressionBuilder expressionFactory;
    /** the rewritten form of the expression visited last */
    protected Expression current;

    private List<Conditional> added;

    AggregateRewriter(CompilerContext config) {
        this.config = config;
        this.expressionFactory = config.getEvaluator();
    }

    /** Rewrites the aggregates in the statements of the context. */
    public void rewrite(RewriteContext context) {
        ElementList elements = context.getElements();
        List<Conditional> rewritten = new ArrayList<>();
        for (Object statement : elements.getAll()) {
            added = rewritten;
            Expression inner = statement instanceof WrapperExpr2 ? ((WrapperExpr2) statement).getInner() : null;
            if (inner instanceof AssignExpr) {
                if (visitRecord((AssignExpr) inner, context)) {
                    AssignExpr assign = (AssignExpr) inner;
                    assign.setValue(rewriteWithState(assign.getValue(), (TrackingContext) context));
                }
            }
            if (!((TrackingContext) context).usesSharedState()) {
                readStoredState((Conditional) statement, (TrackingContext) context);
            }
            rewritten.add((Conditional) statement);
        }
        added = null;
        elements.getAll().clear();
        elements.appendList(rewritten);
    }

    /** Visits an assignment; true if its value is to be rewritten by the base. */
    public abstract boolean visitRecord(AssignExpr element, Object context);

    /** Rewrites the aggregates within the expression. */
    protected Expression rewriteWithState(Expression expr, TrackingContext context) {
        if (!(expr instanceof FunctionCall) || !((FunctionCall) expr).getFunction().isAggregate()) {
            // the operands are replaced in place by what the visitor returns
            expr.accept(new expr.DefaultVisitor<Object>() {
                @Override
                public Expression visit(Expression operand, Object ignored) {
                    return operand.isAggregate() ? rewriteWithState(operand, context) : super.visit(operand, ignored);
                }
            }, null);
            return expr;
        }
        FunctionCall call = (FunctionCall) expr;
        Expression saved = current;
        try {
            current = call;
            String name = call.getFunction().getName();
            if ("count".equals(name)) {
                visitFunction(call, context);
            } else if ("min".equals(name)) {
                visitBinary(BinaryOp.LT, call, context);
            } else if ("max".equals(name)) {
                visitBinary(BinaryOp.GT, call, context);
            } else {
                visitUnary(call, context);
            }
            return current;
        } finally {
            current = saved;
        }
    }

    /** Rewrites the aggregates within an argument of an aggregate. */
    protected void visitRef(Expression arg, TrackingContext context) {
        if (arg instanceof FunctionCall) {
            FunctionCall call = (FunctionCall) arg;
            for (int i = 0; i < call.getArgCount(); i++) {
                call.setArgument(i, rewriteWithState(call.getArg(i), context));
            }
        }
    }

    /** An aggregate without arguments. */
    protected abstract void visitFunction(FunctionCall expr, TrackingContext context);

    /** An aggregate that keeps one of its argument and its state. */
    protected abstract void visitBinary(BinaryOp op, FunctionCall expr, TrackingContext context);

    /** An aggregate that adds up its argument. */
    protected abstract void visitUnary(FunctionCall expr, TrackingContext context);

    /** The state column of the expression, created when there is none. */
    protected Declaration bindAggColumn(Expression expr, TrackingContext context) {
        Declaration bound = context.lookupExpr(expr);
        if (bound == null) {
            ItemRef ref = newAggColumn(expr, context);
            bound = expressionFactory.access(ref, false);
            context.bindExpr(expr, bound);
            if (context.getOutput() != null) {
                // the state column is read from the stored group
                context.bindExpr((Expression) bound, expressionFactory.member(
                        (Expression) context.getOutput(), context.getBounds().lookup(ref.getName())));
            }
        }
        return bound;
    }

    /** Sets the state column to the updated value and reads it in place of the aggregate. */
    protected Expression applyRewrite(Expression update, BaseExpr2 column, TrackingContext context) {
        if (!context.usesSharedState()) {
            // a state shared over other nodes is updated there
            added.add(expressionFactory.assignAction((Declaration) column, update));
        }
        return (Expression) column;
    }

    /** A column read within an aggregate: its stored state where it has one. */
    protected Expression rewriteColumnRef(ColumnAccess column, TrackingContext context) {
        Declaration state = context.lookupExpr(column);
        return state != null ? (Expression) state : column;
    }

    /** Reads the values the node's columns had before this event from the group's stored state. */
    private void readStoredState(Conditional statement, TrackingContext context) {
        statement.accept(new expr.DefaultVisitor<Object>() {
            @Override
            public Expression visit(Expression operand, Object ignored) {
                if (operand instanceof ColumnAccess && ((ColumnAccess) operand).getExpr() instanceof VariableRef) {
                    VariableRef record = (VariableRef) ((ColumnAccess) operand).getExpr();
                    if (record.getVariable() == context.getRoot2() && record.getName() == Category.INPUT) {
                        return expressionFactory.member((Expression) context.getOutput(),
                                context.getBounds().lookup(((ColumnAccess) operand).getOp().getName()));
                    }
                }
                return super.visit(operand, ignored);
            }
        }, null);
    }

    /** Declares a new state column of the aggregate node. */
    protected ItemRef newAggColumn(Expression expr, TrackingContext context) {
        return context.getRoot2().addItem(
                context.getAggregateSource().uniqueName("$agg"), expr.getType());
    }
}
