package app.flow;

import java.util.Iterator;
import java.util.List;

/**
 * Holds the information of one match.
 */
class Transition {

    final FlowNode block;
    final BinaryOp kind;
    final expr.Expression operand;
    final int position;

    Transition(FlowNode block, BinaryOp kind,
            expr.Expression operand, int position) {
        this.block = block;
        this.kind = kind;
        this.operand = operand;
        this.position = position;
    }

    /**
     * Determines if every node in the given list is a peer of the
     * current block.
     */
    boolean allReachable(List nodes) {
        // An empty list gives true. The check is peer membership only.
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            final FlowNode node = (FlowNode) it.next();
            if (!block.isPeerOf(node)) {
                return false;
            }
        }
        return true;
    }
}
