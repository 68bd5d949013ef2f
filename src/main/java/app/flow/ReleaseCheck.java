package app.flow;

import java.util.Set;

/**
 * Tells whether a predicate may be removed once nodes of its clauses were.
 */
final class ReleaseCheck {

    private ReleaseCheck() {
    }

    /**
     * True if every node left in the clauses of <var>node</var> is one of the
     * removed ones.
     */
    static boolean isReleasable(GraphNode node, Set removed) {
        for (Object next : node.firstList) {
            if (!removed.contains(next)) {
                return false;
            }
        }
        for (Object next : node.secondList) {
            if (!removed.contains(next)) {
                return false;
            }
        }
        return true;
    }
}
