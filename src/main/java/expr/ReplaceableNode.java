package expr;

import app.workflow.ValueVisitor;

/**
 * A node that stands for one of several possible nodes, chosen later.
 */
public interface ReplaceableNode extends Node2 {
    ReplaceableNode substituteReplaceable(ValueVisitor resolver);
}
