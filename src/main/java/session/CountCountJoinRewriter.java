/*
 * Rewrites a join whose two sides are each set up by wireWindowed with their own interval into a
 * chain of flow nodes, and swaps that chain in for the join's raw source. A combined calculation
 * reads every tuple, picks one side's argument list by $sourceType, and carries the counts,
 * indexes and $counter that later nodes look up by name. Two repeat nodes loop over its output
 * while $counter is below each side's $...Count2. They feed two partition windows, and two loop
 * queries keep the tuples that pass the rebound join condition. The two outputs are unioned column
 * for column and wrapped by buildOuterQuery, and each node is wired before it is registered.
 */
package session;

import codegen.CompilerContext;
import expr.ColumnAccess;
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
import app.workflow.FlowState;
import app.workflow.ItemRef;
import app.workflow.Node2;
import app.workflow.ProcessorNode;
import app.workflow.ReferenceNode;
import app.workflow.Visitable;

public class CountCountJoinRewriter extends IndexCalcBuilder
{
    public CountCountJoinRewriter(CompilerContext parentContext)
    {
        super(parentContext);
    }

    @Override
    protected void compute(CalcState state) throws FailureException, ReferenceNode, DuplicateChildException
    {
        // Every later node reads from this combined calculation, so it must exist before any
        // argument list or item name below is used.
        ProcessorNode combinedCalc = indexCalc(state);

        FlowState firstState = state.firstTimes;

        FlowState secondState = state.secondTimes;

        LongLiteral firstTimeInterval = intervalOf(firstState);

        ListExpr firstCountArgs = new ListExpr();

        ListExpr secondCountArgs = new ListExpr();

        // Both sides' tuples share this input. The branch below evaluates firstCountArgs when
        // $sourceType equals firstMarker and secondCountArgs otherwise; both lists are still empty
        // when placed there and are handed to wireWindowed afterwards.
        ColumnAccess sourceType = ExprFactory.column(combinedCalc.getInput().findColumn("$sourceType"), true);

        combinedCalc.body().add(ExprFactory.ifThenElse(ExprFactory.equalTo(sourceType, firstMarker),
                firstCountArgs, secondCountArgs));

        // The same two lists go to both wireWindowed calls with their roles swapped, so each side
        // gets its own list first and the other side's list second.
        wireWindowed(combinedCalc, "$firstCount", "$firstCount2", "$firstCurrentIndex", "$firstIndex",
                firstTimeInterval, firstCountArgs, secondCountArgs);

        LongLiteral secondTimeInterval = intervalOf(secondState);

        wireWindowed(combinedCalc, "$secondCount", "$secondCount2", "$secondCurrentIndex", "$secondIndex",
                secondTimeInterval, secondCountArgs, firstCountArgs);

        // These lookups rely on the names passed to wireWindowed above; renaming a column there
        // means renaming it here too.
        ItemRef counter = combinedCalc.getItem("$counter");

        ColumnAccess counterValue = ExprFactory.column(counter, true);

        ItemRef firstCount = combinedCalc.getItem("$firstCount");

        ItemRef firstCount2 = combinedCalc.getItem("$firstCount2");

        ItemRef firstIndex = combinedCalc.getItem("$firstIndex");

        ItemRef secondIndex = combinedCalc.getItem("$secondIndex");

        ItemRef secondCount = combinedCalc.getItem("$secondCount");

        ItemRef secondCount2 = combinedCalc.getItem("$secondCount2");

        FlowHost source = state.source;

        Node2 firstRepeat = source.createSwitchNode(state.prefixed("firstRepeat"), null, null);

        firstRepeat.setElements(new ElementList());

        firstRepeat.addInput(combinedCalc);

        // A tuple keeps cycling through this repeat while $counter is below $firstCount2, and each
        // pass adds one to $counter.
        firstRepeat.setCondition(ExprFactory.lessThan(counterValue, ExprFactory.column(firstCount2, true)));

        // Both repeats receive the same count pairs, so either one replaces $firstCount with
        // $firstCount2 and $secondCount with $secondCount2. Only the wrapped index and its
        // interval differ, here $firstIndex with the first interval.
        rewriteRepeatCount(firstRepeat, firstTimeInterval, firstCount, firstCount2, firstIndex, secondCount, secondCount2, counter);

        Node2 secondRepeat = source.createSwitchNode(state.prefixed("secondRepeat"), null, null);

        secondRepeat.setElements(new ElementList());

        secondRepeat.addInput(combinedCalc);

        secondRepeat.setCondition(ExprFactory.lessThan(counterValue, ExprFactory.column(secondCount2, true)));

        rewriteRepeatCount(secondRepeat, secondTimeInterval, firstCount, firstCount2, secondIndex, secondCount, secondCount2, counter);

        ProcessorNode firstPartition = source.createInputNode(state.prefixed("firstPartitionWindow"), null, null);

        firstPartition.setElements(new ElementList());

        firstPartition.addInput(firstRepeat);

        ProcessorNode secondPartition = source.createInputNode(state.prefixed("secondPartitionWindow"), null, null);

        secondPartition.setElements(new ElementList());

        secondPartition.addInput(secondRepeat);

        // No StateMappings is collected for the count windows; null is passed and no wireSingle
        // follows.
        linkCalcs(firstPartition, secondPartition, firstRepeat, secondRepeat, state, null);

        BodyNode firstQuery = source.createLoopNode(state.prefixed("firstResult"), null, null);

        firstQuery.setElements(new ElementList());

        firstQuery.addInput(firstPartition);

        // Keeps partition tuples not tagged firstMarker that satisfy the join condition rebound
        // onto firstPartition; the second query mirrors it with secondMarker.
        firstQuery.setCondition(ExprFactory.and(
                ExprFactory.notEqualTo(ExprFactory.column(firstPartition.getItem("$sourceType"), true), firstMarker),
                rebind(state, firstPartition)));

        BodyNode secondQuery = source.createLoopNode(state.prefixed("secondResult"), null, null);

        secondQuery.setElements(new ElementList());

        secondQuery.addInput(secondPartition);

        secondQuery.setCondition(ExprFactory.and(
                ExprFactory.notEqualTo(ExprFactory.column(secondPartition.getItem("$sourceType"), true), secondMarker),
                rebind(state, secondPartition)));

        ArrayNode resultCombiner = source.bindVariable(state.prefixed("combinedResult"), (FlowElement)null);

        resultCombiner.addSource(firstQuery);

        resultCombiner.addSource(secondQuery);

        // The union needs identical columns in identical order from both queries, so each item is
        // added to both queries and the combiner in one step. First-side items all go in, equality
        // members included.
        for (Symbol firstStateItem : state.firstItems) {
            planner.addColumn(firstQuery, firstPartition.getItem(firstStateItem.getName()));
            planner.addColumn(secondQuery, secondPartition.getItem(firstStateItem.getName()));
            resultCombiner.addColumn(firstStateItem.getName(), firstStateItem.getType());
        }

        for (Symbol secondStateItem : state.secondItems) {
            // A second-side item on the right of an equality is skipped, since its left partner
            // already came through the first loop.
            if (state.equalities.containsRight(secondStateItem)) {
                continue;
            }
            planner.addColumn(firstQuery, firstPartition.getItem(secondStateItem.getName()));
            planner.addColumn(secondQuery, secondPartition.getItem(secondStateItem.getName()));
            resultCombiner.addColumn(secondStateItem.getName(), secondStateItem.getType());
        }

        BodyNode outerQuery = buildOuterQuery(state.rawSource, resultCombiner, state.renameMap,
                state.equalities);

        source.replaceNode(state.rawSource, outerQuery);

        // Registration follows all wiring, so each node reaches the planner with its inputs,
        // condition and columns in place.
        planner.register((Visitable)combinedCalc);

        planner.register((Visitable)firstRepeat);

        planner.register((Visitable)secondRepeat);

        planner.register((Visitable)firstPartition);

        planner.register((Visitable)secondPartition);

        planner.register((Visitable)firstQuery);

        planner.register((Visitable)secondQuery);
    }

    // the index restarts at 2 once it reaches the interval; the counts take their "2" values and the counter is incremented
    private void rewriteRepeatCount(Node2 firstRepeat, LongLiteral interval, Symbol firstCount, Symbol firstCount2, Symbol firstIndex,
                    Symbol secondCount, Symbol secondCount2, Symbol counterIndex)
    {
        // Each input column yields exactly one output column, in input order. Matching uses ==, so
        // the symbols passed in must be the input's own ItemRef objects; anything unmatched passes
        // through unchanged.
        for (Symbol symbol : firstRepeat.getInput().getColumns()) {
            if (symbol == firstIndex) {
                ColumnAccess expression1 = ExprFactory.column(firstIndex, true);
                // With an interval of 5, an index of 5 or more becomes 2 and an index of 3 becomes
                // 4; the literal 2 takes the index column's type.
                planner.defineColumn(firstRepeat, firstIndex.getName(), firstIndex.getType(),
                        ExprFactory.choose(ExprFactory.greaterOrEqual(expression1, interval), LongLiteral.ofType(2L, expression1.getType()),
                                ExprFactory.plus(expression1, ExprFactory.one(expression1.getType()))));
            }
            else if (symbol == firstCount) {
                planner.defineColumn(firstRepeat, firstCount.getName(), firstCount.getType(), ExprFactory.column(firstCount2, true));
            }
            else if (symbol == secondCount) {
                planner.defineColumn(firstRepeat, secondCount.getName(), secondCount.getType(), ExprFactory.column(secondCount2, true));
            }
            else if (symbol == counterIndex) {
                ColumnAccess expression1 = ExprFactory.column(counterIndex, true);
                planner.defineColumn(firstRepeat, counterIndex.getName(), counterIndex.getType(),
                        ExprFactory.plus(expression1, ExprFactory.one(counterIndex.getType())));
            }
            else {
                planner.addColumn(firstRepeat, symbol);
            }
        }
    }
}
