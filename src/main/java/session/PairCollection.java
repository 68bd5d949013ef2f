package session;

import app.workflow.TaskNode;
import expr.Symbol;

import java.util.ArrayList;
import java.util.List;

/**
 * The equality pairs of a join condition.
 */
class PairCollection {
    final TaskNode task;
    final List<EqualityPair> pairs = new ArrayList<>();

    PairCollection(TaskNode task) {
        this.task = task;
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
