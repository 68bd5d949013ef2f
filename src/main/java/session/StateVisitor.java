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
        if (node.getStart() != null) {
            context.register(node.getStart());
        }
        if (node.getEnd() != null && node.getEnd() != node.getStart()) {
            context.register(node.getEnd());
        }
    }
}
