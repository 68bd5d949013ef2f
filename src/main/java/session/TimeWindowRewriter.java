/*
 * Splits a windowed aggregate node into a chain of flow nodes. rewrite builds level0, which adds
 * the event time, its window index and the first time key, plus the per-event inputs of each
 * column. buildLevels then adds one node per octal digit of the window size, each keyed by the
 * previous time key. Each level copies pass-on columns and folds every supported min, max or sum
 * aggregate into an 8-slot array through an op call. A final output node is attached to the
 * original aggregate, and its element list is rebound to the last level through
 * WindowResolverAdapter. The roles map filled by recordKind is read by both loops, so rewrite
 * calls super.rewrite before reading it.
 */
package session;

import app.workflow.DuplicateChildException;
import app.workflow.ElementList;
import app.workflow.EndNode;
import app.workflow.FailureException;
import app.workflow.FieldReferenceException;
import app.workflow.FlowElement;
import app.workflow.FlowHost;
import app.workflow.ItemRef;
import app.workflow.LinkedFlowNode;
import app.workflow.ProcessorNode;
import app.workflow.Scope;
import app.workflow.Transformer;
import app.workflow.ValueVisitor;
import app.workflow.WorkflowException;

import codegen.CompileException;
import codegen.CompilerContext;

import expr.FunctionCall;
import expr.AssignExpr;
import expr.BaseExpr2;
import expr.BinaryOp;
import expr.ColumnAccess;
import expr.Declaration;
import expr.Expression;
import expr.FunctionCall;
import expr.LongLiteral;
import expr.NumericConstant;
import expr.Symbol;
import expr.TimeWindowOp;

import lombok.SneakyThrows;

import types.ArrayType;
import types.DataType;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rewrites time-windowed aggregates into a chain of level nodes.
 *
 * Level 0 enriches each event with its time, its window index
 * (time / window size) and the first time key (window index >> 3).
 * Every further level shifts the time key by three more bits and keeps
 * arrays of 8 values per aggregated column, updated by the
 * $timeWindowMin, $timeWindowMax and $timeWindowSum functions.
 * A final output node carries the aggregate's own columns.
 */
class TimeWindowRewriter extends AggregateRewriter {

    /**
     * Column names shared by level0, every level node and the output; timeKey gets the level
     * number appended, so the chain holds timeKey1, timeKey2 and so on.
     */
    private final static String timeWindowedKey = Scope.joinKeys("timeWindowed");
    private final static String timeKey = Scope.joinKeys("timeKey");
    private final static String timeColumn = Scope.joinKeys("time");

    /**
     * Constant 1.0 built once; visitFunction uses this same instance as its lookup key, so the
     * functions rewritten there share one column holding it.
     */
    private final Expression oneConstant;

    public TimeWindowRewriter(CompilerContext config) {
        super(config);

        try {
            this.oneConstant = this.expressionFactory.literal(NumericConstant.of(1.0));
        } catch (CompileException e) {
            // The factory call declares CompileException; it is turned into an Error so the
            // constructor needs no throws clause.
            throw new Error(e);
        }
    }

    /**
     * Builds the level nodes below the given element and returns the last one.
     */
    private FlowElement buildLevels(FlowElement current, LongLiteral logIndexWidth, int levels, final AggregatingContext currentContext) throws FailureException, DuplicateChildException, CompileException {
        FlowHost program = currentContext.getRoot2().getHost();

        // Each pass creates node level<n> fed by the node made in the previous pass. With the keys
        // from rewrite, an event at window index 500 has timeKey1 62 in level0; level 1 groups by
        // 62 and computes timeKey2 = 7, and level 2 groups by 7 and computes timeKey3 = 0.
        for (int level = 1; level <= levels; level++) {
            ProcessorNode levelNode = program.createInputNode(Scope.joinKeys(currentContext.getRoot2().getName(), "level" + level), null, null);
            // Partitioning is taken from the aggregate node, and the priority is set to the
            // aggregate's group limit.
            levelNode.setPartitioning(currentContext.getRoot2().getPartitioning());
            levelNode.setPriority(currentContext.getRoot2().getMaxGroups());

            ElementList levelImpl = new ElementList();
            levelNode.setElements(levelImpl);
            // The source must be set before copyColumn, which looks names up through getSource().
            levelNode.setSource(current);

            this.copyColumn(levelNode, timeColumn);
            this.copyColumn(levelNode, timeWindowedKey);

            // Key computed by the previous node; for level 1 this is timeKey1 from level0.
            final Symbol prevKey = current.findColumn(timeKey + level);
            levelNode.addKey(prevKey);

            final ColumnAccess prev = expressionFactory.access(prevKey, true);
            this.addColumn(levelNode, timeKey + level, DataType.INT64_TYPE, prev);
            // Next level's key drops three more bits, so each level groups 8 keys of the level
            // below.
            this.addColumn(levelNode, timeKey + (level + 1), DataType.INT64_TYPE, expressionFactory.shiftRight(prev, LongLiteral.of(3)));


            // One 8-slot timestamp array per level node, shared by every aggregate call of that
            // level.
            ItemRef indexRef = levelNode.addItem(Scope.joinKeys("ts"), new ArrayType(DataType.TIMESTAMP_TYPE, 8));
            ColumnAccess indexExpr = expressionFactory.access(indexRef, false);
            // Selects this level's three-bit slot: 0x07 at level 1, 0x38 at level 2, 0x1C0 at
            // level 3.
            final LongLiteral mask = LongLiteral.of(0x07 << (3 * (level - 1)));


            // Reset for each level, so only the first op call of a level gets the ts array as a
            // ninth argument.
            boolean assignIndex = true;

            // implement aggregations
            for (Map.Entry<ItemRef, ValueRole> stageRole : currentContext.roles.entrySet()) {
                final ItemRef ref = stageRole.getKey();
                final ValueRole role = stageRole.getValue();

                switch (role) {
                    case PASS_ON:
                    case EVAL_AT_ENTER:
                        // Non-aggregate columns are carried over from the previous node by name.
                        this.copyColumn(levelNode, ref.getName());
                        break;
                    case AGGREGATE: {
                        // Only generated aggregate columns are expanded; other aggregate refs get
                        // no column in the level.
                        if (!ref.isGenerated()) {
                            continue;
                        }

                        String op = null;
                        TimeWindowOp arrayOp = null;

                        // issue a aggregate opertation at each level
                        FunctionCall aggregate = (FunctionCall) currentContext.resolve(ref);
                        // Picks the per-event op name and the TimeWindowOp that reduces the 8-slot
                        // array; float64 and int64 share an op name and differ only in the array
                        // op.
                        switch (aggregate.getFunction()) {
                            case AGG_MIN_FLOAT64:
                                op = "$timeWindowMin";
                                arrayOp = TimeWindowOp.MIN_FLOAT64_ARRAY;
                                break;
                            case AGG_MAX_FLOAT64:
                                op = "$timeWindowMax";
                                arrayOp = TimeWindowOp.MAX_FLOAT64_ARRAY;
                                break;
                            case AGG_MIN_INT64:
                                op = "$timeWindowMin";
                                arrayOp = TimeWindowOp.MIN_INT64_ARRAY;
                                break;
                            case AGG_MAX_INT64:
                                op = "$timeWindowMax";
                                arrayOp = TimeWindowOp.MAX_INT64_ARRAY;
                                break;
                            case AGG_SUM_FLOAT64:
                                op = "$timeWindowSum";
                                arrayOp = TimeWindowOp.SUM_FLOAT64_ARRAY;
                                break;
                            case AGG_SUM_INT64:
                                op = "$timeWindowSum";
                                arrayOp = TimeWindowOp.SUM_INT64_ARRAY;
                                break;
                            default:
                                assert false;
                                // unsupported aggregates are skipped
                                continue;
                        }

                        // make this item available in the output
                        final ItemRef valRef = this.addValueColumn(levelNode, ref, currentContext);
                        final ColumnAccess valExpr = expressionFactory.access(valRef, false);

                        assert op != null && arrayOp != null;

                        Expression currentMin = null;

                        // make current aggregate available to segment function.
                        {
                            final Symbol minSym;

                            // At level 1, an aggregate over a plain column has no column of its
                            // own in level0 (rewrite skips it), so that column is read by its own
                            // name. Otherwise, and at every later level, the column named after
                            // the aggregate is read from the previous node.
                            if (level == 1 && (minSym = this.getColumnRef(ref, currentContext)) != null) {
                                // compute over the current column
                                currentMin = expressionFactory.access(current.findColumn(minSym.getName()), true);
                            } else {
                                currentMin = expressionFactory.access(current.findColumn(ref.getName()), true);
                            }
                        }

                        // add op call
                        {
                            Expression arguments[];

                            if (assignIndex) {
                                assignIndex = false;

                                // Nine slots when the index array is passed, eight otherwise.
                                arguments = new Expression[9];
                                arguments[8] = indexExpr;
                            } else {
                                arguments = new Expression[8];
                            }

                            // Order is time, window index, the value passed in as logIndexWidth
                            // (the window size from rewrite), level mask, incoming value, current
                            // and plain value array, current index array.
                            arguments[0] = expressionFactory.access(current.findColumn(timeColumn), true);
                            arguments[1] = expressionFactory.access(current.findColumn(timeWindowedKey), true);
                            arguments[2] = logIndexWidth;
                            arguments[3] = mask;
                            arguments[4] = currentMin;
                            arguments[5] = expressionFactory.current(valExpr);
                            arguments[6] = valExpr;
                            arguments[7] = expressionFactory.current(indexExpr);

                            levelImpl.add(expressionFactory.invoke(op, arguments));
                        }

                        // assign the reduced value array to the column
                        levelImpl.add(
                                expressionFactory.assign(
                                        expressionFactory.access(levelNode.item(ref.getName()), false),
                                        expressionFactory.call(arrayOp, new Expression[]{valExpr})
                                )
                        );

                        break;
                    }
                }
            }

            // Emitted, then used as the source of the next pass; the node returned is the last one
            // emitted here.
            config.emit(levelNode);
            current = levelNode;
        }

        return current;
    }

    /**
     * Precondition (asserted): the column resolves to an aggregate. Declares the scalar column
     * under its name and returns a new <name>$val item, an array of 8 of the same type.
     */
    private ItemRef addValueColumn(ProcessorNode config, ItemRef aggregateColumn, AggregatingContext currentContext) {
        assert currentContext.resolve(aggregateColumn).isAggregate();
        config.declareColumn(aggregateColumn.getName(), aggregateColumn.getType());
        return config.addItem(aggregateColumn.getName() + "$val", new ArrayType(aggregateColumn.getType(), 8));
    }

    /**
     * Requires the node's source to be set; the new column reads the source column of that name
     * with its type. A WorkflowException from the lookup is rethrown as CompileException.
     */
    private void copyColumn(LinkedFlowNode config, final String name) throws CompileException {
        try {
            Symbol root = config.getSource().findColumn(name);
            this.addColumn(config, name, root.getType(), this.expressionFactory.access(root, true));
        } catch (WorkflowException failure) {
            throw new CompileException(failure);
        }
    }

    /**
     * Every column goes through config.createCall; the returned item is used for later access.
     */
    private ItemRef addColumn(LinkedFlowNode target, final String name, final DataType type, Expression expr) {
        return this.config.createCall(target, name, type, expr);
    }

    /**
     * Walks the direct children. A nested aggregate, a column the context reports as aggregated,
     * or a child that itself classifies as EVAL_AT_EXIT makes the whole expression EVAL_AT_EXIT.
     * Only these two roles are returned, and an expression with no children is EVAL_AT_ENTER.
     */
    private ValueRole classify(Expression expr, AggregatingContext currentContext) {
        final Set<ColumnAccess> usedColumns = new HashSet();
        ValueRole role = null;

        for (Expression sub : (List<Expression>) expr.getChildren()) {
            if (sub.isAggregate()) {
                // a nested aggregate can only be evaluated once the aggregation is done
                role = ValueRole.EVAL_AT_EXIT;
            } else if (sub instanceof ColumnAccess) {
                final ColumnAccess access = (ColumnAccess) sub;

                if (currentContext.isAggregated(access)) {
                    role = ValueRole.EVAL_AT_EXIT;
                } else {
                    usedColumns.add(access);
                }
            } else if (classify(sub, currentContext) == ValueRole.EVAL_AT_EXIT) {
                role = ValueRole.EVAL_AT_EXIT;
            }
        }

        // For an exit-time expression, each plain column read directly at this level goes through
        // rewriteExpr. Its return value is dropped, so only what rewriteExpr records in the
        // context matters; columns in deeper children were handled by the recursive call.
        if (role == ValueRole.EVAL_AT_EXIT) {
            for (ColumnAccess access : usedColumns) {
                this.rewriteExpr(access, currentContext);
            }

            return ValueRole.EVAL_AT_EXIT;
        } else {
            return ValueRole.EVAL_AT_ENTER;
        }
    }


    /**
     * Splits the aggregate into level nodes below its source and an output node.
     */
    @SneakyThrows
    public void rewrite(AggregatingContext currentContext) {
        // Runs before anything below reads the context's roles, replacements or elements.
        super.rewrite(currentContext);

        final ProcessorNode aggregate = currentContext.getRoot2();
        final FlowHost program = aggregate.getHost();
        final FlowElement source = aggregate.getSource();

        try {
            // Window duration divided by 1000 with integer truncation. It serves as the divisor
            // for the window index and is passed on to every level's op calls.
            final LongLiteral windowSize = LongLiteral.of(aggregate.getWindow().duration() / 1000);
            // One level per octal digit of the window size: 1 to 7 gives 1, 8 to 63 gives 2, and
            // 64 or 100 gives 3.
            final int levels = this.digitCount(windowSize.toLong());

            final EndNode level0 = program.createFlowNode(Scope.joinKeys(aggregate.getName(), "level0"), null, null);
            level0.setElements(new ElementList());
            level0.setSource(source);

            final Symbol sourceTimeColumn = source.findColumn("time");

            final ColumnAccess sourceTimeColumnAccess = expressionFactory.access(sourceTimeColumn, true);
            this.addColumn(level0, timeColumn, DataType.INT64_TYPE, sourceTimeColumnAccess);
            // Window index is time cast to INT64 divided by window size; time 5000 with size 10
            // gives 500, and timeKey1 is 500 >> 3 = 62.
            final ItemRef timeRef = this.addColumn(level0, timeWindowedKey, DataType.INT64_TYPE, expressionFactory.divide(expressionFactory.cast(sourceTimeColumnAccess, DataType.INT64_TYPE, true), windowSize));
            this.addColumn(level0, timeKey + "1", DataType.INT64_TYPE, expressionFactory.shiftRight(expressionFactory.access(timeRef, false), LongLiteral.of(3)));

            // expand aggregate list with time bucket keys
            for (Map.Entry<ItemRef, ValueRole> stageRole : currentContext.roles.entrySet()) {
                final ItemRef ref = stageRole.getKey();
                final ValueRole role = stageRole.getValue();
                final Expression current = currentContext.resolve(ref);

                // Roles without a case here, such as EVAL_AT_EXIT, add nothing to level0.
                switch (role) {
                    case AGGREGATE:
                        if (!ref.isGenerated()) {
                            continue;
                        }

                        // The aggregate must be a single-argument call, as asserted in
                        // unwrapSingle; the argument is the per-event value.
                        final Expression arg = unwrapSingle(current);

                        // enrich time key event with windowed values
                        // unless it is already a plain column
                        if (!(arg instanceof ColumnAccess)) {
                            // The level0 column takes the aggregate's name and type but computes
                            // the argument.
                            this.addColumn(level0, ref.getName(), current.getType(), arg.substitute6(ValueVisitor.IDENTITY));
                        }

                        break;
                    case EVAL_AT_ENTER: {
                        Expression target = current.substitute6(ValueVisitor.IDENTITY);
                        this.addColumn(level0, ref.getName(), current.getType(), target);
                        break;
                    }
                    case PASS_ON:
                        this.addColumn(level0, ref.getName(), current.getType(), current.substitute6(ValueVisitor.IDENTITY));
                }
            }

            // level0 is emitted before buildLevels chains its nodes below it.
            config.emit(level0);
            final FlowElement lastLevel = this.buildLevels(level0, windowSize, levels, currentContext);

            // The output is named after the level past the last one, for example level4 when three
            // levels were built.
            final EndNode out = program.createFlowNode(Scope.joinKeys(aggregate.getName(), "level" + (levels + 1)), null, null);
            out.setSource(lastLevel);

            // default output columns
            for (final Symbol column : aggregate.getValueColumns()) {
                if (!column.isHidden()) {
                    out.declareColumn(column.getName(), column.getType());
                }
            }

            program.attachChildNode(aggregate, out);

            // rebind the elements to the output level
            final ElementList elements = currentContext.getElements();
            // The adapter maps each column access in the aggregate's elements to the output's own
            // item or to a column of the last level, before the list is moved onto the output
            // node.
            final WindowResolverAdapter resolver = new WindowResolverAdapter(this, out, currentContext);

            final Transformer transformer = new Transformer();
            transformer.transform(elements, resolver);

            out.setElements(elements);

        } catch (WorkflowException failure) {
            // With @SneakyThrows the method can throw this checked exception without a throws
            // clause.
            throw new CompileException(failure);
        }
    }

    /**
     * Asserts a single-argument aggregate call and returns that argument; anything that is not a
     * FunctionCall fails the cast.
     */
    private Expression unwrapSingle(Expression aggregateExpression) {
        assert aggregateExpression.isAggregate();

        final FunctionCall arg = (FunctionCall) aggregateExpression;
        assert arg.getArgCount() == 1;

        return arg.getArg(0);
    }

    /**
     * Returns the symbol of the column that an aggregate reads directly. It returns null when the
     * resolved value is not a call, or when its single argument is not a column access.
     */
    private Symbol getColumnRef(ItemRef ref, AggregatingContext currentContext) {
        final Expression resolved = currentContext.resolve(ref);

        if (!(resolved instanceof FunctionCall)) {
            return null;
        }

        assert resolved.isAggregate();

        final FunctionCall fc = (FunctionCall) resolved;
        assert fc.getArgCount() == 1;

        final Expression arg = fc.getArg(0);
        if (!(arg instanceof ColumnAccess)) {
            return null;
        }

        return ((ColumnAccess) arg).getOp();
    }

    /**
     * Only argument 0 is rewritten. Pending is saved after visitRef and restored in finally, so
     * the rewrite cannot leave a different pending declaration behind, even when it fails.
     */
    private void rewriteArgs(FunctionCall mainAggregate, AggregatingContext currentContext) {
        Expression field = mainAggregate.getArg(0);

        {
            visitRef(field, currentContext);
            final Declaration pending = currentContext.getPending();
            try {
                mainAggregate.setArgument(0, this.rewriteExpr(field, currentContext));
            } finally {
                currentContext.setPending(pending);
            }
        }
    }

    /**
     * Reuses an expression already bound in the context; otherwise binds a new aggregate column
     * and applies the rewrite to get the replacement.
     */
    private Expression rewriteExpr(Expression expr, AggregatingContext currentContext) {
        BaseExpr2 rewritten = currentContext.lookupExpr(expr);
        if (rewritten == null) {
            final BaseExpr2 col = this.bindAggColumn(expr, currentContext);
            return this.applyRewrite(expr, col, currentContext);
        } else {
            return rewritten;
        }
    }

    /**
     * After the argument is rewritten, a function with no binding is bound to the column holding
     * 1.0. That column is created on the first such function; later ones find it by lookup with
     * the same oneConstant instance.
     */
    protected void visitFunction(FunctionCall expr, AggregatingContext currentContext) {
        this.rewriteArgs(expr, currentContext);

        Declaration rewritten = currentContext.lookupExpr(expr);
        if (rewritten == null) {
            // write one into column
            rewritten = currentContext.lookupExpr(this.oneConstant);
            if (rewritten == null) {
                rewritten = this.bindAggColumn(this.oneConstant, currentContext);
                this.current = this.applyRewrite(this.oneConstant, rewritten, currentContext);
            } else {
                this.current = (Expression) rewritten;
            }

            assert rewritten != null;

            currentContext.bindNewExpr(expr, rewritten);
        } else {
            this.current = (Expression) rewritten;
        }
    }

    /**
     * No lookup first: each binary aggregate gets a new column, unlike visitUnary and
     * visitFunction.
     */
    protected void visitBinary(BinaryOp op, FunctionCall expr, AggregatingContext currentContext) {
        this.rewriteArgs(expr, currentContext);
        BaseExpr2 col = this.bindAggColumn(expr, currentContext);
        this.current = this.applyRewrite(expr, col, currentContext);
    }

    /**
     * Same steps as visitBinary, but a binding already found for the expression is reused.
     */
    protected void visitUnary(FunctionCall expr, AggregatingContext currentContext) {
        this.rewriteArgs(expr, currentContext);


        BaseExpr2 rewritten = currentContext.lookupExpr(expr);
        if (rewritten == null) {
            final BaseExpr2 col = this.bindAggColumn(expr, currentContext);
            this.current = this.applyRewrite(expr, col, currentContext);
        } else {
            this.current = (Expression) rewritten;
        }
    }


    /**
     * Number of base-8 digits of l; 0 counts as one digit.
     */
    private int digitCount(long l) {
        int res = 1;
        long cpy = l;
        while ((cpy >>= 3) != 0) res++;
        return res;
    }

    /**
     * Rebinds the column to its position in the given level.
     */
    @SneakyThrows
    ColumnAccess resolveColumn(ColumnAccess col, EndNode level, AggregatingContext currentContext) {
        Expression expr;
        // A column owned by a node with this level's name is looked up among the level's own
        // items; a FieldReferenceException there falls through.
        if (col.getOp().getOwner().name().equals(level.getName())) {
            // this ref points to this level
            try {
                expr = this.expressionFactory.access(level.item(col.getOp().getName()), false);
                return (ColumnAccess) expr;
            } catch (FieldReferenceException e) {
                // not a column of this level, look it up in its source
            }
        }

        try {
            // Otherwise the name is looked up in the level's source, which is the last node built
            // by buildLevels.
            expr = this.expressionFactory.access(level.getSource().findColumn(col.getOp().getName()), true);
            return (ColumnAccess) expr;
        } catch (FieldReferenceException failure) {
            // assume this reference has already been rewritten

            expr = currentContext.lookupExpr(col);
            // The bound expression is taken to be a column access, and its name is resolved in the
            // source; with no binding the original failure is rethrown.
            if (expr != null) {
                expr = this.expressionFactory.access(level.getSource().findColumn(((ColumnAccess) expr).getOp().getName()), true);
                return (ColumnAccess) expr;
            }

            throw failure;
        }
    }

    /**
     * Creates the column through the base class and records its role. Storing expr as its
     * replacement makes resolve(ref) return it later.
     */
    protected ItemRef toColumn(Expression expr, AggregatingContext columnContext) {
        final ItemRef ref = super.newAggColumn(expr, columnContext);
        recordKind(ref, expr, columnContext);

        columnContext.putReplacement(ref, expr);

        return ref;
    }

    /**
     * Aggregates become AGGREGATE. A column access becomes EVAL_AT_EXIT if it is already
     * aggregated; otherwise it becomes PASS_ON and is bound to the new ref, so later lookups reuse
     * that ref. Anything else is classified recursively.
     */
    private void recordKind(ItemRef ref, Expression written, AggregatingContext columnContext) {
        if (written.isAggregate()) {
            columnContext.roles.put(ref, ValueRole.AGGREGATE);
        } else if (written instanceof ColumnAccess) {
            if (columnContext.isAggregated((ColumnAccess) written)) {
                columnContext.roles.put(ref, ValueRole.EVAL_AT_EXIT);
            } else {
                columnContext.roles.put(ref, ValueRole.PASS_ON);
                columnContext.bindExpr(written, expressionFactory.access(ref, false));
            }
        } else {
            columnContext.roles.put(ref, this.classify(written, columnContext));
        }
    }

    /**
     * An assignment to a column records its target's role and replacement before the value is
     * rewritten, so that rewrite can already see them. Pending is restored in finally, and
     * returning false keeps traversal out of the children.
     */
    public boolean visitRecord(AssignExpr element, AggregatingContext currentContext) {
        final Expression expr0 = element.getTarget();

        if (expr0 instanceof ColumnAccess) {
            // resolve assignee
            ColumnAccess access0 = (ColumnAccess) expr0;
            final ItemRef ref = (ItemRef) access0.getOp();

            recordKind(ref, element.getValue(), currentContext);

            currentContext.putReplacement(ref, element.getValue());
        }

        final Declaration orig = currentContext.getPending();
        try {
            final Expression expr = rewriteWithState(element.getValue(), currentContext);
            element.setValue(expr);
            return false; // dont visit children
        } finally {
            currentContext.setPending(orig);
        }
    }

    /**
     * The overrides below cast the base context to AggregatingContext; any other context type
     * fails with ClassCastException.
     */
    @Override
    protected ItemRef newAggColumn(Expression expr, TrackingContext currentContext) {
        return toColumn(expr, (AggregatingContext) currentContext);
    }

    @Override
    protected void visitUnary(FunctionCall expr, TrackingContext currentContext) {
        visitUnary(expr, (AggregatingContext) currentContext);
    }

    @Override
    protected void visitBinary(BinaryOp op, FunctionCall expr, TrackingContext currentContext) {
        visitBinary(op, expr, (AggregatingContext) currentContext);
    }

    @Override
    protected void visitFunction(FunctionCall expr, TrackingContext currentContext) {
        visitFunction(expr, (AggregatingContext) currentContext);
    }

    @Override
    public void rewrite(RewriteContext context) {
        rewrite((AggregatingContext) context);
    }

    @Override
    public boolean visitRecord(AssignExpr element, Object context) {
        return visitRecord(element, (AggregatingContext) context);
    }
}
