package app.flow;

import expr.BaseExpr2;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the matches found for one target and depth.
 */
class ConstraintGroup {

    final BaseExpr2 target;
    final int depth;
    final List entries = new ArrayList(2);

    /**
     * Creates a new ConstraintGroup with the given key and entry.
     * @param m the match information to add
     */
    ConstraintGroup(Match m) {
        // The group's key is taken from the first match: its target and its instruction's depth.
        // Every later entry must share both.
        this.target = m.result;
        this.depth = m.inst.getDepth();
        this.addEntry(m);
    }

    /**
     * Adds the match information provided as an entry in this group.
     * @param m the match details to record
     */
    void addEntry(Match m) {
        // The target is compared by identity, not equals, so a different but equal expression
        // trips this assertion.
        assert this.target == m.result;
        assert this.depth == m.inst.getDepth();
        // Only the instruction, operator, value and index are kept; the target and depth live on
        // the group.
        entries.add(new Transition(m.inst, m.op, m.value, m.index));
    }
}
