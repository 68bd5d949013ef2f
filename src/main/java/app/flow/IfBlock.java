/*
 * A flow-graph block for a conditional context. Its parent serves as both its sibling and its
 * first successor, and getSuccessors adds the first entry of extras as a second successor when
 * there is one.
 */
package app.flow;

import collections.CopyableList;
import collections.ObjectArrayList;

public class IfBlock extends GraphNode {
    IfBlock(Operand context) {
        super(BlockKind.IF, context);
        assert context.isConditional();
    }

    public IfBlock copy() {
        // Passes the same context reference, whereas StatementNode.copy passes context.clone().
        return new IfBlock(context);
    }

    @Override
    public FlowNode getSibling() {
        return parent;
    }

    @Override
    public CopyableList getSuccessors() {
        ObjectArrayList result = new ObjectArrayList(FlowNode.class, 2);
        result.add(parent);
        if (!extras.isEmpty()) {
            result.add(extras.get(0));
        }
        return result;
    }

    @Override
    boolean isChildless() {
        return parent == null;
    }

    @Override
    void setSuccessor(FlowNode child) {
        assert isChildless();
        // With assertions off, a second call is ignored and the first successor stays.
        if (parent == null) {
            parent = child;
            parent.addChild(this);
        }
    }

    @Override
    void attachChild(FlowNode node) {
        setParent(node);
    }

    @Override
    public GraphNode copyStatement() {
        return copy();
    }

    @Override
    public Instruction getSiblingNode() {
        return getSibling();
    }

    @Override public Object clone() { return copy(); }
    @Override public FlowNode copyBlock() { return copy(); }
}
