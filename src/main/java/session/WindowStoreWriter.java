/*
 * Turns an aggregate node's elements into a read-modify-write on a map keyed by the node's key
 * columns. writeStore sets the value tuple as the context's output and bounds and runs the base
 * rewrite. It then wraps the result with a GET of the stored tuple, assignments of every value
 * column into it, and a PUT back. The hooks below express each aggregate as an update of its
 * stored column: a function adds one, a unary aggregate adds its argument, and a binary one passes
 * both to choose.
 */
package session;

import app.workflow.Binding;
import app.workflow.DuplicateChildException;
import app.workflow.ElementList;
import app.workflow.ItemRef;
import app.workflow.ProcessorNode;
import app.workflow.WorkflowException;

import codegen.CompilerContext;

import expr.AssignExpr;
import expr.BaseExpr2;
import expr.BinaryOp;
import expr.ColumnAccess;
import expr.Declaration;
import expr.Expression;
import expr.FunctionCall;
import expr.NameResolver;
import expr.ObjectExpression;
import expr.Symbol;
import expr.SymbolTable;
import expr.TimeWindowOp;
import expr.VariableExpr;

import types.CollectionType;
import types.DataType;
import types.TupleType;

/**
 * Stores the aggregated values of a node in a map keyed by the node's
 * key columns.
 */
class WindowStoreWriter extends AggregateRewriter {

    public WindowStoreWriter(CompilerContext config) {
        super(config);
    }

    public void writeStore(TrackingContext aggregateContext) {
        final ProcessorNode node = aggregateContext.getRoot2();

        // valueTable becomes the context's bounds below, and newAggColumn declares each new
        // aggregate column into those bounds; boundTable pairs $key and $value.
        SymbolTable keyTable = new NameResolver();
        SymbolTable valueTable = new NameResolver();
        SymbolTable boundTable = new NameResolver();

        try {
            for (Symbol col : node.getKeyColumns()) {
                keyTable.declare(col.getName(), col.getType());
            }

            for (Symbol col : node.getValueColumns()) {
                valueTable.declare(col.getName(), col.getType());
            }

            boundTable.declare("$key", keyTable.getType());
            boundTable.declare("$value", valueTable.getType());

            // Built from the current row's key columns, so GET and PUT use the same key.
            final ObjectExpression keyObject = new ObjectExpression((TupleType) keyTable.getType());

            for (Symbol col : node.getKeyColumns()) {
                keyObject.put(col.getName(), expressionFactory.access(col, true));
            }

            // Map from key tuple to value tuple, with the node's group limit as third argument,
            // under a unique name on the host.
            Binding storeBinding = node.getHost().declare(node.getHost().uniqueName("$store"), CollectionType.MAP_TYPE.create(keyTable.getType(), valueTable.getType(), node.getMaxGroups()), null);

            VariableExpr store = expressionFactory.eventRef(storeBinding);

            final VariableExpr valueAccess = expressionFactory.localVariable(valueTable.getType(), true);

            // populate output context
            aggregateContext.setOutputAndBounds(valueAccess, valueTable);
            super.rewrite(aggregateContext);

            final ElementList elements = aggregateContext.getElements();
            // Loads the output tuple from the store by key via TimeWindowOp.GET.
            elements.insertBefore(
                    expressionFactory.assignAction(
                            aggregateContext.getOutput(),
                            expressionFactory.call(TimeWindowOp.GET, new Expression[]{store, keyObject})
                    ),
                    null
            );

            // write all known columns
            for (Symbol col : aggregateContext.getRoot2().getValueColumns()) {
                elements.add(
                        expressionFactory.assign(
                                expressionFactory.member(
                                        valueAccess,
                                        valueTable.lookup(col.getName())
                                ),
                                expressionFactory.access(col, false)
                        )
                );
            }

            // write value to map
            elements.add(
                    expressionFactory.call(
                            TimeWindowOp.PUT,
                            new Expression[]{
                                    store,
                                    keyObject,
                                    valueAccess
                            }
                    )
            );

        } catch (WorkflowException failure) {
            // Declaration or lookup failures are rethrown as Error.
            throw new Error(failure);
        }

        // The node now runs the rewritten list, including the GET, the member writes and the PUT.
        aggregateContext.getRoot2().setElements(aggregateContext.getElements());
    }

    /**
     * Column reads are mapped by rewriteColumnRef; anything else goes through the stateful
     * rewrite.
     */
    protected Expression toExpr(Expression expr, TrackingContext currentContext) {
        if (expr instanceof ColumnAccess) {
            return this.rewriteColumnRef((ColumnAccess) expr, currentContext);
        } else {
            return rewriteWithState(expr, currentContext);
        }
    }

    @Override
    protected void visitFunction(FunctionCall expr, TrackingContext currentContext) {
        // A function aggregate becomes its stored column plus one of the function's type, so a
        // stored 4 becomes 5.
        final DataType type = expr.getType();

        final BaseExpr2 rewritten = bindAggColumn(expr, currentContext);
        final Expression expanded = toExpr(rewritten, currentContext);

        this.current = (Expression) applyRewrite(
                expressionFactory.binary(BinaryOp.ADD, expanded, expressionFactory.one(type)),
                rewritten,
                currentContext
        );
    }

    @Override
    protected void visitBinary(BinaryOp op, FunctionCall expr, TrackingContext currentContext) {
        final BaseExpr2 converted = bindAggColumn(expr, currentContext);

        // Argument 0 is visited after the column is bound, whereas visitUnary visits it first.
        // choose receives the op applied to argument and stored value, then the argument, then the
        // stored value.
        final Expression arg = expr.getArg(0);
        visitRef(arg, currentContext);

        final Expression newArg = toExpr(converted, currentContext);

        final Expression opExpr = expressionFactory.binary(op, arg, newArg);
        this.current = (Expression) applyRewrite(
                expressionFactory.choose(opExpr, arg, newArg),
                converted,
                currentContext
        );
    }

    @Override
    protected void visitUnary(FunctionCall expr, TrackingContext currentContext) {
        // A unary aggregate adds its argument to the stored value: stored 10 and argument 3 give
        // 13.
        final Expression arg = expr.getArg(0);
        visitRef(arg, currentContext);

        final BaseExpr2 converted = bindAggColumn(expr, currentContext);
        final Expression newArg = toExpr(converted, currentContext);
        final Expression summed = expressionFactory.binary(BinaryOp.ADD, newArg, arg);

        this.current = (Expression) this.applyRewrite(summed, converted, currentContext);
    }

    @Override
    protected ItemRef newAggColumn(Expression expr, TrackingContext currentContext) {
        final ItemRef ref = super.newAggColumn(expr, currentContext);

        // Each new column is also declared in the bounds table; a name already declared there
        // raises an Error.
        SymbolTable root = currentContext.getBounds();
        try {
            root.declare(ref.getName(), ref.getType());
        } catch (DuplicateChildException failure) {
            throw new Error(failure);
        }

        return ref;
    }


    /**
     * The assignment target, cast to Declaration, is pending while its value is rewritten, and the
     * previous one is restored even on failure. Returns false so children are not visited.
     */
    public boolean visitRecord(AssignExpr element, TrackingContext currentContext) {
        final Declaration pending = currentContext.getPending();

        currentContext.setPending((Declaration) element.getTarget());
        try {
            element.setValue(toExpr(element.getValue(), currentContext));
        } finally {
            currentContext.setPending(pending);
        }

        return false; // dont visit children
    }

    @Override
    public void rewrite(RewriteContext context) {
        writeStore((TrackingContext) context);
    }

    @Override
    public boolean visitRecord(AssignExpr element, Object context) {
        return visitRecord(element, (TrackingContext) context);
    }

}
