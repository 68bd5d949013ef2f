/*
 * Rewrites a join of a TIME window with a COUNT window into flow nodes that take the place of the
 * join's raw source. createState orders the sides so the TIME window comes first. compute builds a
 * combined calculation that routes per-tuple argument lists by $sourceType, then a filter, two
 * repeat loops, two partition windows and one result query per side. The time side's result,
 * expiry and advance queries sit in a section owned by its partition. The advance query is fed
 * back into the calculation's input tagged firstKind, and the two result queries are unioned and
 * wrapped by buildOuterQuery.
 */
package session;

import codegen.CompilerContext;
import expr.ColumnAccess;
import expr.Expression;
import expr.ListExpr;
import expr.LongLiteral;
import expr.Symbol;
import app.workflow.ArrayNode;
import app.workflow.BodyNode;
import app.workflow.DuplicateChildException;
import app.workflow.ElementList;
import app.workflow.FailureException;
import app.workflow.FlowElement;
import app.workflow.FlowHost;
import app.workflow.FlowItemNode;
import app.workflow.ItemRef;
import app.workflow.Node2;
import app.workflow.ProcessorNode;
import app.workflow.ReferenceNode;
import app.workflow.RepeatMode;
import app.workflow.SectionNode;
import app.workflow.TaskNode;
import app.workflow.Visitable;

public class TimeCountJoinRewriter extends IndexCalcBuilder
{
    public TimeCountJoinRewriter(CompilerContext parentContext)
    {
        super(parentContext);
    }

    @Override
    protected CalcState createState(TaskNode task) {
        // The flag is true when the left side is the COUNT window. compute asserts that the first
        // side is TIME and the second COUNT, so CalcState has to place the sides by this flag.
        assert task.getLeft().getMode() == RepeatMode.TIME && task.getRight().getMode() == RepeatMode.COUNT ||
                task.getLeft().getMode() == RepeatMode.COUNT && task.getRight().getMode() == RepeatMode.TIME;

        // the count window is always handled as the second side
        return new CalcState(task, task.getLeft().getMode() == RepeatMode.COUNT, planner);
    }

    @Override
    protected void compute(CalcState state)
        throws FailureException, ReferenceNode, DuplicateChildException
    {
        assert state.firstTimes.getMode() == RepeatMode.TIME;

        assert state.secondTimes.getMode() == RepeatMode.COUNT;

        ProcessorNode combinedCalc = indexCalc(state);

        ListExpr firstBeginArgs = new ListExpr();

        ListExpr secondCountArgs = new ListExpr();

        ListExpr firstCurrentIndexArgs = new ListExpr();

        ListExpr firstIndexArgs = new ListExpr();

        ListExpr secondCurrentIndexArgs = new ListExpr();

        ListExpr firstCountArgs = new ListExpr();

        // A firstMarker tuple evaluates firstBeginArgs, secondCurrentIndexArgs and firstCountArgs.
        // A secondMarker tuple evaluates secondCountArgs and firstCountArgs, and any other tuple
        // evaluates secondCurrentIndexArgs and firstCurrentIndexArgs. firstIndexArgs sits beside
        // the inner branch, so every tuple not tagged firstMarker also evaluates it. All six lists
        // are still empty when added and are handed to wireAggregates and wireWindowed below.
        ColumnAccess sourceType = ExprFactory.column(combinedCalc.getInput().findColumn("$sourceType"), true);

        // picks the argument lists to use depending on the type of the incoming tuple
        combinedCalc.body().add(ExprFactory.ifThenElse(ExprFactory.equalTo(sourceType, firstMarker), new ListExpr(firstBeginArgs, secondCurrentIndexArgs, firstCountArgs),
                new ListExpr(ExprFactory.ifThenElse(ExprFactory.equalTo(sourceType, secondMarker),
                        new ListExpr(secondCountArgs, firstCountArgs),
                        new ListExpr(secondCurrentIndexArgs, firstCurrentIndexArgs)),
                firstIndexArgs)));

        // The time side is wired as four aggregates, beginning index, current index, index and
        // count, with no interval.
        wireAggregates(combinedCalc, "$firstBeginIndex", "$firstCurrentIndex", "$firstIndex", "$firstCount",
                firstBeginArgs, firstCurrentIndexArgs, firstIndexArgs, firstCountArgs);

        // Only the count side has an interval. The same literal bounds wireWindowed and the index
        // wrap in rewriteSecondRepeat.
        LongLiteral secondTimeInterval = intervalOf(state.secondTimes);

        wireWindowed(combinedCalc, "$secondCount", "$secondCount2", "$secondCurrentIndex", "$secondIndex",
                secondTimeInterval, secondCountArgs, secondCurrentIndexArgs);

        initCurrentTime(combinedCalc);

        // From here on, items are taken from filterBody, not combinedCalc. The filter condition
        // rejects $sourceType equal to firstKind, which is the tag the advance query below gives
        // its tuples.
        BodyNode filterBody = applySourceFilter(state, combinedCalc);

        FlowHost source = state.source;

        ColumnAccess counterValue = ExprFactory.column(filterBody.getItem("$counter"), true);

        ItemRef secondCountRef = filterBody.getItem("$secondCount");

        ItemRef secondCount2Ref = filterBody.getItem("$secondCount2");

        ItemRef counterRef = filterBody.getItem("$counter");

        Node2 firstRepeat = source.createSwitchNode(state.prefixed("firstRepeat"), null, null);

        firstRepeat.setElements(new ElementList());

        firstRepeat.addInput(filterBody);

        // The time side has no $firstCount2, so this loop runs while $counter is below $firstCount
        // itself, and rewriteFirstRepeat never wraps $firstIndex.
        firstRepeat.setCondition(ExprFactory.lessThan(counterValue, ExprFactory.column(filterBody.getItem("$firstCount"), true)));

        rewriteFirstRepeat(firstRepeat, secondCountRef, secondCount2Ref, counterRef);

        Node2 secondRepeat = source.createSwitchNode(state.prefixed("secondRepeat"), null, null);

        secondRepeat.setElements(new ElementList());

        secondRepeat.addInput(filterBody);

        // The count side loops up to $secondCount2 and wraps its index at the interval.
        secondRepeat.setCondition(ExprFactory.lessThan(counterValue, ExprFactory.column(secondCount2Ref, true)));

        rewriteSecondRepeat(secondRepeat, secondTimeInterval, secondCountRef, secondCount2Ref, counterRef);

        ProcessorNode firstPartition = source.createInputNode(state.prefixed("firstPartitionWindow"), null, null);

        firstPartition.setElements(new ElementList());

        firstPartition.addInput(firstRepeat);

        ProcessorNode secondPartition = source.createInputNode(state.prefixed("secondPartitionWindow"), null, null);

        secondPartition.setElements(new ElementList());

        secondPartition.addInput(secondRepeat);

        // linkCalcs fills these mappings; only the first side's lists are consumed here, by
        // wireSingle on $firstIndex.
        StateMappings mappings = new StateMappings();

        linkCalcs(firstPartition, secondPartition, firstRepeat, secondRepeat, state, mappings);

        wireSingle(firstPartition, "$firstIndex", mappings.firstValues, mappings.firstDeltas);

        // The result query takes its condition from applyTimeWindowSimple, while the expiry and
        // advance queries share the one from applyTimeWindow; all three are built with
        // secondMarker.
        Expression firstOuterQuery = applyTimeWindowSimple(rebind(state, firstPartition), state.firstTimes, firstPartition, secondMarker);

        FlowItemNode firstQuery = source.findProperty(state.prefixed("firstResult"), null);

        firstQuery.setElements(new ElementList());

        firstQuery.setCondition(firstOuterQuery);

        Expression firstExpiredQuery = applyTimeWindow(rebind(state, firstPartition), state.firstTimes, firstPartition, secondMarker);

        FlowItemNode firstExpiredTupleQuery = source.findProperty(state.prefixed("firstDeleteExpiredTuple"), null);

        firstExpiredTupleQuery.setElements(new ElementList());

        firstExpiredTupleQuery.setCondition(firstExpiredQuery);

        // The expiry query is attached as a listener of firstPartition rather than given an input.
        source.registerListener(firstPartition).add(firstExpiredTupleQuery);

        FlowItemNode firstAdvanceQuery = source.findProperty(state.prefixed("firstAdvanceWindow"), null);

        firstAdvanceQuery.setElements(new ElementList());

        firstAdvanceQuery.setCondition(firstExpiredQuery);

        // The host's default scope becomes the time side's section, owned by firstPartition. It
        // holds the three queries and is registered in their place.
        SectionNode firstSection = source.getDefaultScope();

        firstSection.setOwner(firstPartition);

        firstSection.add(firstQuery);

        firstSection.add(firstExpiredTupleQuery);

        firstSection.add(firstAdvanceQuery);

        // The count side keeps a plain loop over secondPartition, filtered by its marker and the
        // rebound join condition.
        BodyNode secondQuery = source.createLoopNode(state.prefixed("secondResult"), null, null);

        secondQuery.setElements(new ElementList());

        secondQuery.addInput(secondPartition);

        secondQuery.setCondition(ExprFactory.and(
                ExprFactory.notEqualTo(ExprFactory.column(secondPartition.getItem("$sourceType"), true), secondMarker),
                rebind(state, secondPartition)));

        ArrayNode resultCombiner = source.bindVariable(state.prefixed("combinedResult"), (FlowElement)null);

        resultCombiner.addSource(firstQuery);

        resultCombiner.addSource(secondQuery);

        // The union's column order is fixed here: non-equality first-side items, then each
        // equality pair's left column, then non-equality second-side items. Each is added in step
        // to firstQuery, secondQuery and resultCombiner. The advance query follows the same order,
        // while the expiry query gets only the equality columns and then $firstIndex.
        for (Symbol firstItem : state.firstItems) {
            if (!state.equalities.containsLeft(firstItem)) {
                ItemRef itemRef1 = firstPartition.getItem(firstItem.getName());
                planner.addColumn(firstQuery, itemRef1);
                planner.addColumn(firstAdvanceQuery, itemRef1);
                ItemRef itemRef2 = secondPartition.getItem(firstItem.getName());
                planner.addColumn(secondQuery, itemRef2);
                resultCombiner.addColumn(firstItem.getName(), firstItem.getType());
            }
        }

        for (EqualityPair comparison : state.equalities.pairs) {
            ItemRef itemRef1 = firstPartition.getItem(comparison.left.getName());
            planner.addColumn(firstQuery, itemRef1);
            planner.addColumn(firstExpiredTupleQuery, itemRef1);
            planner.addColumn(firstAdvanceQuery, itemRef1);
            ItemRef itemRef2 = secondPartition.getItem(comparison.left.getName());
            planner.addColumn(secondQuery, itemRef2);
            // The union column for an equality pair takes the left item's name and type.
            resultCombiner.addColumn(itemRef1.getName(), itemRef1.getType());
        }

        planner.addColumn(firstExpiredTupleQuery, firstPartition.getItem("$firstIndex"));

        for (Symbol secondItem : state.secondItems) {
            if (!state.equalities.containsRight(secondItem)) {
                ItemRef itemRef1 = firstPartition.getItem(secondItem.getName());
                planner.addColumn(firstQuery, itemRef1);
                planner.addColumn(firstAdvanceQuery, itemRef1);
                ItemRef itemRef2 = secondPartition.getItem(secondItem.getName());
                planner.addColumn(secondQuery, itemRef2);
                resultCombiner.addColumn(secondItem.getName(), secondItem.getType());
            }
        }

        // The advance query ends with $sourceType fixed to firstKind. The next line adds it to
        // combinedCalc's input, which must be an ArrayNode for the cast to succeed.
        planner.defineColumn(firstAdvanceQuery, "$sourceType", sourceDataType, firstKind);

        ((ArrayNode)combinedCalc.getInput()).addInputs(firstAdvanceQuery);

        BodyNode outerQuery = buildOuterQuery(state.rawSource, resultCombiner, state.renameMap, state.equalities);

        source.replaceNode(state.rawSource, outerQuery);

        planner.register((Visitable)combinedCalc);

        planner.register((Visitable)filterBody);

        // firstQuery and the expiry and advance queries are registered through firstSection;
        // secondQuery is registered on its own.
        planner.register(firstSection);

        planner.register((Visitable)firstRepeat);

        planner.register((Visitable)secondRepeat);

        planner.register((Visitable)firstPartition);

        planner.register((Visitable)secondPartition);

        planner.register((Visitable)secondQuery);
    }

    /**
     * Builds the node between the combined calculation and the repeats by giving createIndexCalc
     * the condition that $sourceType differs from firstKind.
     */
    private BodyNode applySourceFilter(CalcState state, ProcessorNode combinedCalc)
        throws FailureException
    {
        ColumnAccess sourceTypeColumn = ExprFactory.column(combinedCalc.getItem("$sourceType"), true);

        return super.createIndexCalc(state, combinedCalc, ExprFactory.notEqualTo(sourceTypeColumn, firstKind));
    }

    // increments the first index and the counter, and carries $secondCount2 over into $secondCount
    private void rewriteFirstRepeat(Node2 firstRepeat, Symbol secondCount, Symbol secondCount2, Symbol counter)
    {
        // The loop below compares by reference, so findColumn must return the same instance that
        // getColumns yields.
        Symbol firstIndex = firstRepeat.getInput().findColumn("$firstIndex");

        // A tuple entering with $firstIndex 4 and $counter 1 leaves with 5 and 2; every column
        // keeps its position.
        for (Symbol symbol : firstRepeat.getInput().getColumns()) {
            if (symbol == firstIndex) {
                ColumnAccess expression1 = ExprFactory.column(firstIndex, true);
                planner.defineColumn(firstRepeat, firstIndex.getName(), firstIndex.getType(),
                        ExprFactory.plus(expression1, ExprFactory.one(expression1.getType())));
            }
            else if (symbol == secondCount) {
                planner.defineColumn(firstRepeat, secondCount.getName(), secondCount.getType(), ExprFactory.column(secondCount2, true));
            }
            else if (symbol == counter) {
                ColumnAccess expression1 = ExprFactory.column(counter, true);
                planner.defineColumn(firstRepeat, counter.getName(), counter.getType(),
                        ExprFactory.plus(expression1, ExprFactory.one(counter.getType())));
            }
            else {
                planner.addColumn(firstRepeat, symbol);
            }
        }
    }

    // like rewriteFirstRepeat, but the second index restarts at 2 once it reaches the interval
    private void rewriteSecondRepeat(Node2 secondRepeat, LongLiteral interval, Symbol secondCount, Symbol secondCount2, Symbol counter)
    {
        // Found by name, then matched by reference in the loop.
        Symbol secondIndex = secondRepeat.getInput().findColumn("$secondIndex");

        for (Symbol symbol : secondRepeat.getInput().getColumns()) {
            if (symbol == secondIndex) {
                ColumnAccess expression1 = ExprFactory.column(secondIndex, true);
                // With an interval of 3, an index of 3 becomes 2 and an index of 2 becomes 3.
                planner.defineColumn(secondRepeat, secondIndex.getName(), secondIndex.getType(),
                        ExprFactory.choose(ExprFactory.greaterOrEqual(expression1, interval), LongLiteral.of(2L),
                                ExprFactory.plus(expression1, ExprFactory.one(expression1.getType()))));
            }
            else if (symbol == secondCount) {
                planner.defineColumn(secondRepeat, secondCount.getName(), secondCount.getType(), ExprFactory.column(secondCount2, true));
            }
            else if (symbol == counter) {
                ColumnAccess expression1 = ExprFactory.column(counter, true);
                planner.defineColumn(secondRepeat, counter.getName(), counter.getType(),
                        ExprFactory.plus(expression1, ExprFactory.one(counter.getType())));
            }
            else {
                planner.addColumn(secondRepeat, symbol);
            }
        }
    }
}
