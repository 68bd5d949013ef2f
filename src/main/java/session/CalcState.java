/*
 * Gathers what a pairing rewrite of one task node needs: its host, its two inputs with their
 * repeat states, and the equality pairs taken from its condition. It also holds the items each
 * input supplies and a name prefix. When swapped is true the task's second input and repeat state
 * become the first, and the reverse.
 */
package session;

import app.workflow.BodyHolder;
import app.workflow.FlowElement;
import app.workflow.FlowHost;
import app.workflow.FlowState;
import app.workflow.TaskNode;
import codegen.CompilerContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalcState {

    final FlowHost source;
    final BodyHolder rawSource; // the task node itself
    final String prefix;
    final FlowElement firstProcessed;
    final FlowElement secondProcessed;
    final FlowState firstTimes;
    final FlowState secondTimes;
    final PairCollection equalities;
    final List<expr.Symbol> firstItems;
    final List<expr.Symbol> secondItems;
    final Map renameMap;

    CalcState(TaskNode task, boolean swapped, CompilerContext context) {
        source = task.host();
        rawSource = task;
        prefix = task.name() + "$";
        // Swapping changes which side PairCollection is built against, because it always receives
        // secondProcessed.
        if (swapped) {
            firstProcessed = task.secondInput();
            secondProcessed = task.firstInput();
            firstTimes = task.secondRepeat();
            secondTimes = task.firstRepeat();
        } else {
            firstProcessed = task.firstInput();
            secondProcessed = task.secondInput();
            firstTimes = task.firstRepeat();
            secondTimes = task.secondRepeat();
        }
        equalities = new PairCollection(task, secondProcessed);
        // Fills equalities from the task condition before any item lists are read.
        new EqualityCollector(context.templates()).collect(task.condition(), equalities);
        Map param = context.itemsBySource(task);
        // Both lists are mutable copies, because indexCalc later replaces their entries with
        // projections.
        firstItems = new ArrayList((Collection) param.get(firstProcessed));
        secondItems = new ArrayList((Collection) param.get(secondProcessed));
        // Sized for every item of both sides, since each non-equality item may get one rename
        // entry.
        renameMap = new HashMap(firstItems.size() + secondItems.size());
    }

    String prefixed(String name) {
        return prefix + name;
    }
}
