package session;

import app.workflow.FlowElement;
import app.workflow.TaskNode;
import expr.Symbol;

import java.util.ArrayList;
import java.util.List;

/**
 * The equality pairs of a join condition.
 */
class PairCollection {
    final TaskNode task;
    /** the input taken as the second side: the right of each pair is its column */
    final FlowElement second;
    final List<EqualityPair> pairs = new ArrayList<>();

    PairCollection(TaskNode task, FlowElement second) {
        this.task = task;
        this.second = second;
    }

    void add(EqualityPair pair) {
        pairs.add(pair);
    }

    boolean containsLeft(Symbol symbol) {
        for (EqualityPair pair : pairs) {
            if (pair.left == symbol) {
                return true;
            }
        }
        return false;
    }

    boolean containsRight(Symbol symbol) {
        for (EqualityPair pair : pairs) {
            if (pair.right == symbol) {
                return true;
            }
        }
        return false;
    }
}
