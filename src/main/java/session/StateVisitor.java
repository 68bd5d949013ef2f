package session;

import app.workflow.ExtendedNode;
import codegen.CompilerContext;

/**
 * Has the elements that start and end a window lowered like the others.
 */
class StateVisitor {
    private final CompilerContext context;

    StateVisitor(CompilerContext context) {
        this.context = context;
    }

    void update(ExtendedNode node) {
        if (node.getOrders() != null) {
            context.register(node.getOrders());
        }
        if (node.getTrades() != null && node.getTrades() != node.getOrders()) {
            context.register(node.getTrades());
        }
    }
}
