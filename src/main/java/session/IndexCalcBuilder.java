/*
 * Builds a dataflow graph that merges events from two sources and computes per-key counters and
 * positions for them. rewrite checks that every repeat symbol of the first and second flow states
 * appears in an equality pair, then hands the CalcState to the subclass's compute, turning any
 * WorkflowException into a CompileException. indexCalc creates one end node per source, unions
 * them in a combined node and feeds a processor with renamed items, equality keys, a $sourceType
 * tag and a $counter, recording each rename in the shared CalcState. The wire helpers append
 * counter and position assignments to per-branch sequences. linkCalcs joins two downstream
 * processors keyed on equality items and index columns, looking columns up by the current names in
 * firstItems and secondItems, so after indexCalc these are the projected names.
 */
package session;

import app.workflow.ArrayNode;
import app.workflow.BodyNode;
import app.workflow.DuplicateChildException;
import app.workflow.ElementList;
import app.workflow.EndNode;
import app.workflow.FailureException;
import app.workflow.FlowHost;
import app.workflow.FlowState;
import app.workflow.ItemRef;
import app.workflow.Node2;
import app.workflow.ProcessorNode;
import app.workflow.InputRef;
import app.workflow.ReferenceNode;
import app.workflow.TaskNode;
import app.workflow.WorkflowException;
import codegen.CompileException;
import codegen.CompilerContext;
import expr.AssignExpr;
import expr.ColumnAccess;
import expr.Expression;
import expr.ListExpr;
import expr.LongLiteral;
import expr.NodeSequence;
import expr.Symbol;
import expr.Value;
import types.DataType;

import java.util.List;

/**
 * Base class for index calculation result builders.
 */
public abstract class IndexCalcBuilder extends ResultBuilder {

    static final LongLiteral firstKind = LongLiteral.of(3L);
    static final LongLiteral secondKind = LongLiteral.of(4L);

    protected IndexCalcBuilder(CompilerContext context) {
        super(context);
    }

    /**
     * Builds target = current(target) + 1 in the target's own type, so a counter at 4 becomes 5.
     */
    private AssignExpr increment(ColumnAccess target) {
        return factory.assign(target, factory.add(factory.current(target), factory.one(target.getType())));
    }

    /**
     * Reassigns the current value unchanged, used on the branch where this counter must not move.
     */
    private AssignExpr keep(ColumnAccess target) {
        return factory.assign(target, factory.current(target));
    }

    /**
     * Builds target = min(limit, current + 1): with limit 3, a value of 2 becomes 3 and a value of
     * 3 stays at min(3, 4) = 3.
     */
    private AssignExpr incrementCapped(ColumnAccess target, LongLiteral limit) {
        return factory.assign(target, factory.min(new Expression[]{limit, factory.add(factory.current(target), factory.one(target.getType()))}));
    }

    /**
     * Same unchanged reassignment as keep, used for the capped window counter on the branch that
     * must not advance it.
     */
    private AssignExpr keepWindowCounter(ColumnAccess target) {
        return factory.assign(target, factory.current(target));
    }

    /**
     * Resets the counter to one of its type.
     */
    private AssignExpr initCounter(ColumnAccess target) {
        return factory.assign(target, factory.one(target.getType()));
    }

    /**
     * Target takes the current value of a different column, not its own.
     */
    private AssignExpr copy(ColumnAccess target, ColumnAccess source) {
        return factory.assign(target, factory.current(source));
    }

    private AssignExpr initPosition(ColumnAccess target) {
        return factory.assign(target, factory.one(target.getType()));
    }

    /**
     * Uses plain column references rather than current(), unlike the increment helpers.
     */
    private AssignExpr difference(ColumnAccess target, ColumnAccess minuend, ColumnAccess subtrahend) {
        return factory.assign(target, factory.subtract(minuend, subtrahend));
    }

    /**
     * Overridable factory for the shared state; the base version always passes false as the second
     * argument.
     */
    protected CalcState createState(TaskNode task) {
        return new CalcState(task, false, config);
    }

    /**
     * Condition that holds when the row's $sourceType equals kind, the event is accepted for this
     * processor, and $nodeTime is before $currentTime minus duration times 1,000,000; a duration
     * of 2 gives a cutoff of $currentTime - 2,000,000. The processor must already expose
     * $sourceType, $nodeTime and $currentTime, since they are looked up by name.
     */
    protected Expression applyTimeWindow(Expression event, FlowState state, ProcessorNode processor, LongLiteral kind) {
        // only events coming from the given source
        Expression sourceFilter = factory.equalTo(factory.ref(processor.item("$sourceType"), true), kind);
        Expression localEvent = factory.accept(event, processor, true);
        Expression expired = factory.before(factory.ref(processor.item("$nodeTime"), true), factory.subtract(factory.ref(processor.item("$currentTime"), true), LongLiteral.of(state.duration() * 1000000L)));
        return factory.and(sourceFilter, factory.and(localEvent, expired));
    }

    /**
     * Final, so every subclass gets the same validation before compute runs.
     */
    public final void rewrite(TaskNode task) {
        try {
            final CalcState state = createState(task);

            // every repeat symbol must take part in an equality pair
            FlowState first = state.firstTimes;
            FlowState second = state.secondTimes;
            // Only repeated flow states are checked; first-state symbols must match a pair's left
            // side and second-state symbols its right side, compared by identity rather than
            // equals.
            if (first.isRepeated()) {
                firstSymbols:
                for (Symbol symbol : (List<Symbol>) first.symbols()) {
                    for (EqualityPair pair : (List<EqualityPair>) state.equalities.pairs) {
                        if (pair.left == symbol) {
                            continue firstSymbols;
                        }
                    }
                    // Reached only when no pair matched this symbol; it throws AssertionError only
                    // with assertions enabled, otherwise the symbol passes unchecked.
                    assert (false);
                }
            }
            if (second.isRepeated()) {
                secondSymbols:
                for (Symbol symbol : (List<Symbol>) second.symbols()) {
                    for (EqualityPair pair : (List<EqualityPair>) state.equalities.pairs) {
                        if (pair.right == symbol) {
                            continue secondSymbols;
                        }
                    }
                    assert (false);
                }
            }

            // Runs only after both validation loops, so compute can rely on every repeat symbol
            // having a pair when assertions are on.
            compute(state);

        } catch (WorkflowException e) {
            // Wraps any workflow failure from createState or compute so callers see only
            // CompileException.
            throw new CompileException(e);
        }
    }

    /**
     * Subclasses assemble the graph here, typically from indexCalc, createIndexCalc and the wire
     * and link helpers.
     */
    protected abstract void compute(CalcState calcState) throws FailureException, ReferenceNode, DuplicateChildException;


    /**
     * Count for a repeated state, otherwise 1; a repeated state with count 3 yields the literal 3.
     */
    protected LongLiteral intervalOf(FlowState ckState) {
        return LongLiteral.of(ckState.isRepeated() ? ckState.count() : 1);
    }


    /**
     * Raw assignment of one column to another, without current().
     */
    private AssignExpr link(ColumnAccess lhs, ColumnAccess rhs) {
        return factory.assign(lhs, rhs);
    }

    /**
     * Builds lhs = rhs + 1, so a counter at 4 gives a position of 5.
     */
    private AssignExpr successor(ColumnAccess lhs, ColumnAccess rhs) {
        return factory.assign(lhs, factory.add(rhs, factory.one(rhs.getType())));
    }

    /**
     * Builds lhs = 1 when current(oppPos) < n, otherwise (srcPos mod n) + 1. With n = 3: oppPos 2
     * gives 1; oppPos 3 with srcPos 5 gives 5 mod 3 + 1 = 3.
     */
    private AssignExpr wrapPosition(ColumnAccess lhs, ColumnAccess
            srcPos, ColumnAccess oppPos, LongLiteral n) {

        Expression unit = factory.one(srcPos.getType());
        return factory.assign(lhs, factory.choose(
                factory.lessThan(factory.current(oppPos), n),
                unit,
                factory.add(factory.mod(srcPos, n), unit)
        ));
    }

    /**
     * Adds a $currentTime timestamp that the body sets to the current time on each pass;
     * applyTimeWindow, applyTimeWindowSimple and wireSingle look this column up by name.
     */
    protected void initCurrentTime(ProcessorNode pb) {
        ItemRef ref = pb.addItem("$currentTime", DataType.TIMESTAMP_TYPE);
        ColumnAccess column = factory.ref(ref, false);
        pb.body().add(factory.assign(column, factory.currentTime()));
    }

    /**
     * Wraps the processor in a loop node whose condition filters its rows, and passes every
     * processor output through as an input of the loop.
     */
    protected BodyNode createIndexCalc(final CalcState calcState, ProcessorNode indexCalcProcessorNode, Expression indexCalcProcessorEvent) throws FailureException {
        BodyNode indexCalcTask = indexCalcProcessorNode.host().createLoopNode(calcState.prefixed("indexCalcFilter"), null, null);
        indexCalcTask.setSource(indexCalcProcessorNode);
        indexCalcTask.setCondition(indexCalcProcessorEvent);

        indexCalcTask.setControl(new ElementList());

        for (Symbol item : (List<Symbol>) indexCalcProcessorNode.outputs()) {
            config.addInput(indexCalcTask, item);
        }
        return indexCalcTask;
    }

    /**
     * Mutates calcState: firstItems and secondItems entries are replaced by their projections and
     * renameMap gains each original-to-projected name.
     */
    protected ProcessorNode indexCalc(final CalcState calcState) throws FailureException, ReferenceNode, DuplicateChildException {
        //add node to combine calc
        FlowHost source = calcState.source;
        EndNode firstEndPoundNode = source.createEnd(calcState.prefixed("firstSource"), null, null);
        firstEndPoundNode.setElement(calcState.firstProcessed);
        firstEndPoundNode.setControl(new ElementList());

        EndNode backupSecondEndPointNode = source.createEnd(calcState.prefixed("secondSource"), null, null);
        backupSecondEndPointNode.setElement(calcState.secondProcessed);
        backupSecondEndPointNode.setControl(new ElementList());
        // The combined node unions both ends, so each end must project the same column names in
        // matching types; this is why each side also emits placeholder columns for the other
        // side's items.
        ArrayNode combinedCalc = source.createCombined(calcState.prefixed("combinedSource"), null);
        combinedCalc.addSource(firstEndPoundNode);
        combinedCalc.addSource(backupSecondEndPointNode);

        ProcessorNode indexCalcProcessorNode = source.createProcessor(calcState.prefixed("indexCalc"), null, null);
        indexCalcProcessorNode.setSource(combinedCalc);
        indexCalcProcessorNode.setControl(new ElementList());

        // When the intervals differ the larger one is used, so intervals of 2 and 5 give 5.
        int repeatInterval = calcState.firstTimes.interval();
        if (repeatInterval != calcState.secondTimes.interval()) {
            if (calcState.firstTimes.isRepeated() && calcState.secondTimes.isRepeated()){
                // differing repeat intervals are tolerated
            }
            repeatInterval = Math.max(repeatInterval, calcState.secondTimes.interval());
        }
        indexCalcProcessorNode.setRepeatInterval(repeatInterval);

        //create first calc
        for (int index = 0; index < calcState.firstItems.size(); ++index) {
            final Symbol item = (Symbol) calcState.firstItems.get(index);

            // Items in an equality pair are skipped here and become keys in the loop below.
            if (!calcState.equalities.containsLeft(item)) {
                //need pass in the variable
                ItemRef firstProjection = config.addProjection(firstEndPoundNode, firstEndPoundNode.name() + "$" + item.getName(), item.getType(), factory.ref(item, true));

                //keep track
                calcState.firstItems.set(index, firstProjection);
                calcState.renameMap.put(item, firstProjection.getName());

                // The second end emits the same column filled with the type's value descriptor, so
                // rows from the second source carry a placeholder for this first-side item.
                config.addProjection(backupSecondEndPointNode, firstProjection.getName(), item.getType(), item.getType().getValueDescriptor());
                InputRef combinedProjection = combinedCalc.addColumn(firstProjection.getName(), item.getType());

                config.addInput(indexCalcProcessorNode, combinedProjection);
            }
        }

        //consolidate equality item
        for (EqualityPair pair : (List<EqualityPair>) calcState.equalities.pairs) {
            config.addConverted(firstEndPoundNode, pair.commonType, pair.left);
            config.addConverted(backupSecondEndPointNode, pair.commonType, pair.right);
            InputRef combinedProjection = combinedCalc.addColumn(pair.left.getName(), pair.commonType);
            config.addInput(indexCalcProcessorNode, combinedProjection);
            indexCalcProcessorNode.addKey(combinedProjection);
        }

        for (int index = 0; index < calcState.secondItems.size(); ++index) {
            final Symbol item = (Symbol) calcState.secondItems.get(index);

            if (!calcState.equalities.containsRight(item)) {
                // Mirror of the first-item loop: the first end gets the placeholder column and the
                // second end supplies the real value.
                config.addProjection(firstEndPoundNode, backupSecondEndPointNode.name() + "$" + item.getName(), item.getType(), item.getType().getValueDescriptor());
                //need pass in the variable
                ItemRef backupSecondProjection = config.addProjection(backupSecondEndPointNode, backupSecondEndPointNode.name() + "$" + item.getName(), item.getType(), factory.ref(item, true));

                //keep track
                calcState.secondItems.set(index, backupSecondProjection);
                calcState.renameMap.put(item, backupSecondProjection.getName());

                InputRef combinedProjection = combinedCalc.addColumn(backupSecondProjection.getName(), item.getType());
                config.addInput(indexCalcProcessorNode, combinedProjection);
            }
        }

        // Tags each row with its origin, first end with firstMarker and second end with
        // secondMarker, so downstream conditions can branch on the source.
        DataType dataType = config.templates().intType();
        config.addProjection(firstEndPoundNode, "$sourceType", dataType, firstMarker);
        config.addProjection(backupSecondEndPointNode, "$sourceType", dataType, secondMarker);
        InputRef combinedProjection = combinedCalc.addColumn("$sourceType", dataType);
        config.addInput(indexCalcProcessorNode, combinedProjection);

        //add the record counter
        config.addProjection(indexCalcProcessorNode, "$counter", config.templates().intType(), factory.zero(config.templates().intType()));
        return indexCalcProcessorNode;
    }

    /**
     * Adds four int items. firstAllocator advances in handleFirstSequence and stays in
     * handleSecondSequence; backupSecondAllocator advances in initFirsSequence and stays in
     * initSecondSequence. firstManager is set from backupSecondAllocator or to firstAllocator + 1,
     * and secondManager is set to 1 or to backupSecondAllocator - firstAllocator. With 7 and 4 the
     * init-second branch gives firstManager 5 and secondManager 3.
     */
    protected final void wireAggregates(ProcessorNode indexCalcProcessorNode, String firstAllocator,
                             String backupSecondAllocator, String firstManager, String secondManager,
                             NodeSequence initFirsSequence, NodeSequence handleFirstSequence,
                             NodeSequence initSecondSequence, NodeSequence handleSecondSequence) {

        ItemRef firstCounter = indexCalcProcessorNode.addItem(firstAllocator, config.templates().intType());
        ColumnAccess firstCounterRef = factory.ref(firstCounter, false);
        handleFirstSequence.add(increment(firstCounterRef));
        handleSecondSequence.add(keep(firstCounterRef));

        ItemRef backupSecondCounter = indexCalcProcessorNode.addItem(backupSecondAllocator, config.templates().intType());
        ColumnAccess backupSecondCounterRef = factory.ref(backupSecondCounter, false);
        // Appended before the link on the same sequence, so the position assignment comes after
        // the counter update in that sequence.
        initFirsSequence.add(increment(backupSecondCounterRef));
        initSecondSequence.add(keep(backupSecondCounterRef));

        ItemRef firstPosition = indexCalcProcessorNode.addItem(firstManager, config.templates().intType());
        ColumnAccess firstPositionRef = factory.ref(firstPosition, false);
        initFirsSequence.add(link(firstPositionRef, backupSecondCounterRef));
        initSecondSequence.add(successor(firstPositionRef, firstCounterRef));

        ItemRef secondPosition = indexCalcProcessorNode.addItem(secondManager, config.templates().intType());
        ColumnAccess secondPositionRef = factory.ref(secondPosition, false);
        initFirsSequence.add(initPosition(secondPositionRef));
        initSecondSequence.add(difference(secondPositionRef, backupSecondCounterRef, firstCounterRef));
    }

    /**
     * Counterpart of wireAggregates for a bounded window: m1 advances counter1 up to windowSize,
     * resets counter2 to 1, cycles seq1 through 1..windowSize and copies it into seq2. m2 keeps
     * counter1 and seq1, copies counter1 into counter2 and sets seq2 with wrapPosition against
     * counter1.
     */
    protected void wireWindowed(ProcessorNode pb,
                                       String firstCounterName,
                                       String secondCounterName,
                                       String firstSeqName,
                                       String secondSeqName,
                                       LongLiteral windowSize,
                                       ListExpr m1,
                                       ListExpr m2) {
        ItemRef counter1Ref = pb.addItem(firstCounterName, config.templates().intType());
        ColumnAccess counter1 = factory.ref(counter1Ref, false);
        m1.add(incrementCapped(counter1, windowSize));
        m2.add(keepWindowCounter(counter1));

        ItemRef counter2Ref = pb.addItem(secondCounterName, config.templates().intType());
        ColumnAccess counter2 = factory.ref(counter2Ref, false);
        m1.add(initCounter(counter2));
        m2.add(copy(counter2, counter1));

        ItemRef seq1Ref = pb.addItem(firstSeqName, config.templates().intType());
        ColumnAccess seq1 = factory.ref(seq1Ref, false);
        m1.add(incrementWrapping(seq1, windowSize));
        m2.add(keepSequence(seq1));

        ItemRef seq2Ref = pb.addItem(secondSeqName, config.templates().intType());
        ColumnAccess seq2 = factory.ref(seq2Ref, false);
        m1.add(link(seq2, seq1));
        m2.add(wrapPosition(seq2, seq1, counter1, windowSize));
    }

    /**
     * Cycles through 1..limit: with limit 3 the values run 2 to 3, then 3 back to 1.
     */
    private AssignExpr incrementWrapping(ColumnAccess target, LongLiteral limit) {
        Expression value = factory.current(target);
        return factory.assign(target, factory.choose(factory.lessThan(value, limit), factory.add(value, factory.one(target.getType())), factory.one(target.getType())));
    }

    private AssignExpr keepSequence(ColumnAccess target) {
        return factory.assign(target, factory.current(target));
    }

    /**
     * Same source and accept checks as applyTimeWindow, but negates the time test, so it holds
     * when $nodeTime is not before the cutoff; a duration of 2 keeps rows at or after $currentTime
     * - 2,000,000.
     */
    protected Expression applyTimeWindowSimple(Expression streamSrc, FlowState ckState, ProcessorNode pb, LongLiteral kind) {
        Expression sourceFilter = factory.equalTo(factory.ref(pb.item("$sourceType"), true), kind);
        Expression windowedSrc = factory.accept(streamSrc, pb, true);
        Expression nodeTimeExpr = factory.ref(pb.item("$nodeTime"), true);
        Expression nowExpr = factory.ref(pb.item("$currentTime"), true);
        Expression cutoffTimeExpr = factory.before(nodeTimeExpr, factory.subtract(nowExpr, LongLiteral.of(ckState.duration() * 1_000_000L)));
        return factory.and(sourceFilter, factory.and(windowedSrc, factory.not(cutoffTimeExpr)));
    }

    /**
     * connectEndpoint1 and connectEndpoint2 must expose each equality column by its left-symbol
     * name, plus $firstIndex, $secondIndex and $sourceType, since all are looked up by name.
     */
    protected void linkCalcs(ProcessorNode firstProcessorNode, ProcessorNode secondProcessorNode,
                                   Node2 connectEndpoint1, Node2 connectEndpoint2,
                                   final CalcState state, StateMappings ppair) throws DuplicateChildException {
        //link the equality items
        for (EqualityPair pair : (List<EqualityPair>) state.equalities.pairs) {
            firstProcessorNode.addKey(connectEndpoint1.item(pair.left.getName()));
            secondProcessorNode.addKey(connectEndpoint2.item(pair.left.getName()));
        }

        ItemRef firstIndexNode = connectEndpoint1.item("$firstIndex");
        firstProcessorNode.addKey(firstIndexNode);

        ItemRef secondIndexNode = connectEndpoint2.item("$secondIndex");
        secondProcessorNode.addKey(secondIndexNode);

        ListExpr m1 = new ListExpr();
        ListExpr m2 = new ListExpr();
        // Rows tagged secondMarker run m2, which keeps the previous values; all other rows run m1,
        // which copies the incoming first-side values.
        firstProcessorNode.body().add(factory.ifElse(factory.equalTo(factory.ref(connectEndpoint1.item("$sourceType"), true), secondMarker), m2, m1));

        for (Symbol symbol : (List<Symbol>) state.firstItems) {

            ItemRef itemNode2 = connectEndpoint1.item(symbol.getName());
            if (!state.equalities.containsLeft(symbol)) {
                ItemRef firstNodeValueRef = firstProcessorNode.addItem(symbol.getName(), symbol.getType());
                ColumnAccess firstNodeValue = factory.ref(firstNodeValueRef, false);
                m1.add(factory.assign(firstNodeValue, factory.ref(itemNode2, true)));
                m2.add(factory.assign(firstNodeValue, factory.current(firstNodeValue)));

                // The second processor also receives every non-equality first-side item as input.
                ItemRef itemNode1 = connectEndpoint2.item(symbol.getName());
                config.addInput(secondProcessorNode, itemNode1);
            }
        }

        // Equality columns become inputs on both processors, in addition to their key role above.
        for (EqualityPair pair : (List<EqualityPair>) state.equalities.pairs) {
            String valueName = pair.left.getName();

            config.addInput(firstProcessorNode, connectEndpoint1.item(valueName));
            config.addInput(secondProcessorNode, connectEndpoint2.item(valueName));
        }

        //build instructions
        ListExpr m3 = new ListExpr();
        ListExpr m4 = new ListExpr();
        // Reverse of the first processor: rows tagged firstMarker run m3, which holds the
        // second-side values, and other rows run m4, which copies them in.
        secondProcessorNode.body().add(factory.ifElse(factory.equalTo(factory.ref(connectEndpoint2.item("$sourceType"), true), firstMarker), m3, m4));
        for (Symbol itemSymbol : (List<Symbol>) state.secondItems) {
            if (!state.equalities.containsRight(itemSymbol)) {
                config.addInput(firstProcessorNode, connectEndpoint1.item(itemSymbol.getName()));

                ItemRef itemNode2 = connectEndpoint2.item(itemSymbol.getName());

                ItemRef secondNodeValueRef = secondProcessorNode.addItem(itemSymbol.getName(), itemSymbol.getType());
                ColumnAccess secondNodeValue = factory.ref(secondNodeValueRef, false);
                m3.add(factory.assign(secondNodeValue, factory.current(secondNodeValue)));
                m4.add(factory.assign(secondNodeValue, factory.ref(itemNode2, true)));
            }
        }

        config.addInput(firstProcessorNode, connectEndpoint1.item("$sourceType"));
        config.addInput(secondProcessorNode, connectEndpoint2.item("$sourceType"));

        // Optional; when given, the caller receives the four branch lists for both processors.
        if (ppair != null) {
            ppair.firstValues = m1;
            ppair.firstDeltas = m2;
            ppair.secondValues = m3;
            ppair.secondDeltas = m4;
        }
    }

    /**
     * Requires the processor input to contain singleName and $currentTime columns. $nodeTime keeps
     * its value in initSingleSeq and is stamped with the input's $currentTime in handleSingleSeq.
     */
    protected void wireSingle(ProcessorNode pb,
                                     String singleName,
                                     NodeSequence handleSingleSeq,
                                     NodeSequence initSingleSeq) {
        config.addInput(pb, pb.input().findColumn(singleName));

        ItemRef singleTimeRef = pb.addItem("$nodeTime", DataType.TIMESTAMP_TYPE);
        ColumnAccess singleTime = factory.ref(singleTimeRef, false);
        initSingleSeq.add(factory.assign(singleTime, factory.current(singleTime)));

        Symbol currentTime = pb.input().findColumn("$currentTime");
        ColumnAccess currentTimeExpression = factory.ref(currentTime, true);
        handleSingleSeq.add(factory.assign(singleTime, currentTimeExpression));

        config.addInput(pb, currentTime);
    }

}
