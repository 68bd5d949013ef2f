/*
 * Rewrites a join of two TIME windows into flow nodes that take the place of the join's raw
 * source, handling both sides alike. A combined calculation routes per-tuple argument lists by
 * $sourceType for each side's begin index, current index, index and count aggregates. A filter
 * then rejects tuples tagged firstKind or secondKind. Each side gets a repeat loop that advances
 * its index and $counter up to its own count, a partition window, and a section with result,
 * expiry and advance queries. Both advance queries feed back into the calculation's input, and the
 * result queries are unioned and wrapped by buildOuterQuery.
 */
package session;

import codegen.CompilerContext;
import expr.ColumnAccess;
import expr.Expression;
import expr.ListExpr;
import expr.Symbol;
import app.workflow.ArrayNode;
import app.workflow.BodyNode;
import app.workflow.DuplicateChildException;
import app.workflow.ElementList;
import app.workflow.FailureException;
import app.workflow.FlowElement;
import app.workflow.FlowHost;
import app.workflow.FlowItemNode;
import app.workflow.FlowState;
import app.workflow.ItemRef;
import app.workflow.Node2;
import app.workflow.ProcessorNode;
import app.workflow.ReferenceNode;
import app.workflow.RepeatMode;
import app.workflow.SectionNode;
import app.workflow.Visitable;

public class TimeTimeJoinRewriter extends IndexCalcBuilder
{
    public TimeTimeJoinRewriter(CompilerContext parentContext)
    {
        super(parentContext);
    }

    @Override
    protected void compute(CalcState state) throws FailureException, ReferenceNode, DuplicateChildException
    {
        FlowState firstTimes = state.firstTimes;

        FlowState secondTimes = state.secondTimes;

        assert firstTimes.getMode() == RepeatMode.TIME &&
               secondTimes.getMode() == RepeatMode.TIME;

        ProcessorNode combinedCalc = indexCalc(state);

        ListExpr firstBeginArgs = new ListExpr();

        ListExpr secondBeginArgs = new ListExpr();

        ListExpr firstCurrentIndexArgs = new ListExpr();

        ListExpr secondCurrentIndexArgs = new ListExpr();

        ListExpr firstIndexArgs = new ListExpr();

        ListExpr secondIndexArgs = new ListExpr();

        ListExpr firstCountArgs = new ListExpr();

        ListExpr secondCountArgs = new ListExpr();

        // A firstMarker tuple evaluates firstBeginArgs, secondCountArgs, secondIndexArgs and
        // firstCountArgs, and a secondMarker tuple evaluates secondBeginArgs, firstCountArgs and
        // secondCountArgs. A firstKind tuple evaluates firstCurrentIndexArgs and secondCountArgs,
        // and any other tuple evaluates firstCountArgs and secondCurrentIndexArgs. The nesting
        // adds firstIndexArgs to every tuple except firstMarker ones, and secondIndexArgs to every
        // tuple except secondMarker ones.
        ColumnAccess sourceType = ExprFactory.column(combinedCalc.getInput().findColumn("$sourceType"), true);

        // picks the argument lists to use depending on the type of the incoming tuple
        combinedCalc.body().add(ExprFactory.ifThenElse(ExprFactory.equalTo(sourceType, firstMarker), new ListExpr(firstBeginArgs, secondCountArgs, secondIndexArgs, firstCountArgs),
                new ListExpr(ExprFactory.ifThenElse(ExprFactory.equalTo(sourceType, secondMarker),
                        new ListExpr(secondBeginArgs, firstCountArgs, secondCountArgs),
                        new ListExpr(ExprFactory.ifThenElse(ExprFactory.equalTo(sourceType, firstKind),
                                new ListExpr( firstCurrentIndexArgs, secondCountArgs),
                                new ListExpr( firstCountArgs, secondCurrentIndexArgs)),
                        secondIndexArgs)),
                firstIndexArgs)));

        // Both sides get the same four aggregates; these names must match the lookups on
        // filterBody and the partitions below.
        wireAggregates(combinedCalc, "$firstBeginIndex", "$firstCurrentIndex", "$firstIndex", "$firstCount",
                firstBeginArgs, firstCurrentIndexArgs, firstIndexArgs, firstCountArgs);

        wireAggregates(combinedCalc, "$secondBeginIndex", "$secondCurrentIndex", "$secondIndex", "$secondCount",
                secondBeginArgs, secondCurrentIndexArgs, secondIndexArgs, secondCountArgs);

        initCurrentTime(combinedCalc);

        // The condition rejects $sourceType values firstKind and secondKind, the tags the two
        // advance queries give their tuples.
        BodyNode filterBody = applyTimeSourceFilter(state, combinedCalc);

        FlowHost source = state.source;

        ColumnAccess counterValue = ExprFactory.column(filterBody.getItem("$counter"), true);

        Node2 firstRepeat = source.createSwitchNode(state.prefixed("firstRepeat"), null, null);

        firstRepeat.setElements(new ElementList());

        firstRepeat.addInput(filterBody);

        // Neither side has a ...Count2 column, so each loop runs while $counter is below that
        // side's own count.
        firstRepeat.setCondition(ExprFactory.lessThan(counterValue, ExprFactory.column(filterBody.getItem("$firstCount"), true)));

        rewriteRepeatIndex(firstRepeat, "$firstIndex");

        Node2 secondRepeat = source.createSwitchNode(state.prefixed("secondRepeat"), null, null);

        secondRepeat.setElements(new ElementList());

        secondRepeat.addInput(filterBody);

        secondRepeat.setCondition(ExprFactory.lessThan(counterValue, ExprFactory.column(filterBody.getItem("$secondCount"), true)));

        rewriteRepeatIndex(secondRepeat, "$secondIndex");

        ProcessorNode firstPartition = source.createInputNode(state.prefixed("firstPartitionWindow"), null, null);

        firstPartition.setElements(new ElementList());

        firstPartition.addInput(firstRepeat);

        ProcessorNode secondPartition = source.createInputNode(state.prefixed("secondPartitionWindow"), null, null);

        secondPartition.setElements(new ElementList());

        secondPartition.addInput(secondRepeat);

        StateMappings mappings = new StateMappings();

        // linkCalcs fills the mappings that the two wireSingle calls consume, one per side's
        // index.
        linkCalcs(firstPartition, secondPartition, firstRepeat, secondRepeat, state, mappings);

        wireSingle(firstPartition, "$firstIndex", mappings.firstValues, mappings.firstDeltas);

        wireSingle(secondPartition, "$secondIndex", mappings.secondDeltas, mappings.secondValues);

        // Each side's queries are built with the other side's marker: secondMarker here,
        // firstMarker for the second side.
        Expression outerFirstQuery = applyTimeWindowSimple(rebind(state, firstPartition), firstTimes, firstPartition, secondMarker);

        FlowItemNode firstQuery = source.findProperty(state.prefixed("firstResult"), null);

        firstQuery.setElements(new ElementList());

        firstQuery.setCondition(outerFirstQuery);

        // One expiry condition serves both the expiry query and the advance query of the same
        // side.
        Expression firstExpiredTupleCondition = applyTimeWindow(rebind(state, firstPartition), firstTimes, firstPartition, secondMarker);

        FlowItemNode firstExpiredTupleQuery = source.findProperty(state.prefixed("firstDeleteExpiredTuple"), null);

        firstExpiredTupleQuery.setElements(new ElementList());

        firstExpiredTupleQuery.setCondition(firstExpiredTupleCondition);

        // The expiry query hangs off the partition as a listener, not as an input.
        source.registerListener(firstPartition).add(firstExpiredTupleQuery);

        FlowItemNode firstAdvanceQuery = source.findProperty(state.prefixed("firstAdvanceWindow"), null);

        firstAdvanceQuery.setElements(new ElementList());

        firstAdvanceQuery.setCondition(firstExpiredTupleCondition);

        // The default scope is taken for each side's section, owned by that side's partition.
        SectionNode firstSection = source.getDefaultScope();

        firstSection.setOwner(firstPartition);

        firstSection.add(firstQuery);

        firstSection.add(firstExpiredTupleQuery);

        firstSection.add(firstAdvanceQuery);

        Expression outerSecondQuery = applyTimeWindowSimple(rebind(state, secondPartition), secondTimes, secondPartition, firstMarker);

        FlowItemNode secondQuery = source.findProperty(state.prefixed("secondResult"), null);

        secondQuery.setElements(new ElementList());

        secondQuery.setCondition(outerSecondQuery);

        Expression secondExpiredCondition = applyTimeWindow(rebind(state, secondPartition), secondTimes, secondPartition, firstMarker);

        FlowItemNode secondExpiredTupleQuery = source.findProperty(state.prefixed("secondDeleteExpiredTuple"), null);

        secondExpiredTupleQuery.setElements(new ElementList());

        secondExpiredTupleQuery.setCondition(secondExpiredCondition);

        source.registerListener(secondPartition).add(secondExpiredTupleQuery);

        FlowItemNode secondAdvanceQuery = source.findProperty(state.prefixed("secondAdvanceWindow"), null);

        secondAdvanceQuery.setElements(new ElementList());

        secondAdvanceQuery.setCondition(secondExpiredCondition);

        SectionNode secondSection = source.getDefaultScope();

        secondSection.setOwner(secondPartition);

        secondSection.add(secondQuery);

        secondSection.add(secondExpiredTupleQuery);

        secondSection.add(secondAdvanceQuery);

        ArrayNode resultCombiner = source.bindVariable(state.prefixed("combinedResult"), (FlowElement) null);

        resultCombiner.addSource(firstQuery);

        resultCombiner.addSource(secondQuery);

        // The union's column order is non-equality first-side items, then equality left columns,
        // then non-equality second-side items. Each is added in step to both result queries, both
        // advance queries and the combiner, so every union source lines up.
        for (Symbol firstItem : state.firstItems) {
            if (state.equalities.containsLeft(firstItem)) {
                continue;
            }
            ItemRef itemRef1 = firstPartition.getItem(firstItem.getName());
            planner.addColumn(firstQuery, itemRef1);
            planner.addColumn(firstAdvanceQuery, itemRef1);
            ItemRef itemRef2 = secondPartition.getItem(firstItem.getName());
            planner.addColumn(secondQuery, itemRef2);
            planner.addColumn(secondAdvanceQuery, itemRef2);
            resultCombiner.addColumn(firstItem.getName(), firstItem.getType());
        }

        for (EqualityPair comparison : state.equalities.pairs) {
            ItemRef itemRef1 = firstPartition.getItem(comparison.left.getName());
            planner.addColumn(firstQuery, itemRef1);
            planner.addColumn(firstExpiredTupleQuery, itemRef1);
            planner.addColumn(firstAdvanceQuery, itemRef1);
            // The right partition is read under the left item's name, and the union column takes
            // the left item's name and type.
            ItemRef itemRef2 = secondPartition.getItem(comparison.left.getName());
            planner.addColumn(secondQuery, itemRef2);
            planner.addColumn(secondExpiredTupleQuery, itemRef2);
            planner.addColumn(secondAdvanceQuery, itemRef2);
            resultCombiner.addColumn(itemRef1.getName(), itemRef1.getType());
        }

        // Each expiry query holds only the equality columns followed by its own index.
        planner.addColumn(firstExpiredTupleQuery, firstPartition.getItem("$firstIndex"));

        planner.addColumn(secondExpiredTupleQuery, secondPartition.getItem("$secondIndex"));

        for (Symbol secondItem : state.secondItems) {
            if (state.equalities.containsRight(secondItem)) {
                continue;
            }
            ItemRef itemRef1 = firstPartition.getItem(secondItem.getName());
            planner.addColumn(firstQuery, itemRef1);
            planner.addColumn(firstAdvanceQuery, itemRef1);
            ItemRef itemRef2 = secondPartition.getItem(secondItem.getName());
            planner.addColumn(secondQuery, itemRef2);
            planner.addColumn(secondAdvanceQuery, itemRef2);
            resultCombiner.addColumn(secondItem.getName(), secondItem.getType());
        }

        // Each advance query ends with $sourceType fixed to its kind. The next line feeds both
        // into combinedCalc's input, which must be an ArrayNode.
        planner.defineColumn(firstAdvanceQuery, "$sourceType", sourceDataType, firstKind);

        planner.defineColumn(secondAdvanceQuery, "$sourceType", sourceDataType, secondKind);

        ((ArrayNode)combinedCalc.getInput()).addInputs(firstAdvanceQuery, secondAdvanceQuery);

        BodyNode outerQuery = buildOuterQuery(state.rawSource, resultCombiner, state.renameMap,
                state.equalities);

        source.replaceNode(state.rawSource, outerQuery);

        // The two sections are registered in place of the six queries they hold.
        planner.register((Visitable)combinedCalc);

        planner.register((Visitable) filterBody);

        planner.register(firstSection);

        planner.register((Visitable)firstRepeat);

        planner.register(secondSection);

        planner.register((Visitable) secondRepeat);

        planner.register((Visitable)firstPartition);

        planner.register((Visitable)secondPartition);
    }

    /**
     * Builds the node between the combined calculation and the repeats from the condition that
     * $sourceType is neither firstKind nor secondKind.
     */
    private BodyNode applyTimeSourceFilter(CalcState state, ProcessorNode combinedCalc)
        throws FailureException
    {
        ColumnAccess sourceTypeColumn = ExprFactory.column(combinedCalc.getItem("$sourceType"), true);

        return super.createIndexCalc(state, combinedCalc,
                ExprFactory.and(ExprFactory.notEqualTo(sourceTypeColumn, firstKind), ExprFactory.notEqualTo(sourceTypeColumn, secondKind)));
    }

    // increments the given index column and the counter, passing every other column through
    private void rewriteRepeatIndex(Node2 repeat, String indexName)
    {
        // Both columns are found by name and matched by reference in the loop, so findColumn must
        // return the instances that getColumns yields.
        Symbol index = repeat.getInput().findColumn(indexName);

        Symbol counter = repeat.getInput().findColumn("$counter");

        // A tuple entering with index 4 and $counter 0 leaves with 5 and 1. There is no wrap here,
        // and every column keeps its position.
        for (Symbol symbol : repeat.getInput().getColumns()) {
            if (symbol == index) {
                ColumnAccess expression1 = ExprFactory.column(index, true);
                planner.defineColumn(repeat, index.getName(), index.getType(),
                        ExprFactory.plus(expression1, ExprFactory.one(expression1.getType())));
            }
            else if (symbol == counter) {
                ColumnAccess expression1 = ExprFactory.column(counter, true);
                planner.defineColumn(repeat, counter.getName(), counter.getType(),
                        ExprFactory.plus(expression1, ExprFactory.one(counter.getType())));
            }
            else {
                planner.addColumn(repeat, symbol);
            }
        }
    }
}
