package app.flow;

import alloc.NodeList2;
import bits.IntSet;
import expr.BaseExpr2;
import expr.Category;
import expr.Expression;
import expr.NamedReference;
import app.workflow.FlowHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the variables a flow graph writes and never reads.
 */
class FieldCount {

    /** Returns the variables written by a node of the graph and read by none. */
    List collect(FlowGraph graph, NodeList2 nodes) {
        IntSet read = new IntSet(nodes.size());
        IntSet written = new IntSet(nodes.size());
        for (int k = 0; k < graph.size(); k++) {
            FlowNode node = graph.getNodeAt(k);
            for (int i = 0; i < node.getSlots(); i++) {
                read.add(node.getFlagValue(i));
            }
            for (int i = 0; i < node.getSize(); i++) {
                written.add(node.getAttr(i));
            }
        }
        List result = new ArrayList();
        for (int v = written.nextSetBit(0); v >= 0; v = written.nextSetBit(v + 1)) {
            Expression value = nodes.get(v);
            // the state of the program (bound on its host) is read by the other streams
            if (!read.contains(v) && value instanceof BaseExpr2 && value.getName() == Category.VARIABLE
                    && !(value instanceof NamedReference && ((NamedReference) value).getNode().getTarget() instanceof FlowHost)) {
                result.add(value);
            }
        }
        return result;
    }
}
