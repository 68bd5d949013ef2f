package session;

import app.workflow.FlowElement;
import app.workflow.Module;
import codegen.CompilerContext;

/**
 * Binary outputs: the element that feeds the module is lowered like the others.
 */
class BinPackRewriter {
    private final CompilerContext context;

    BinPackRewriter(CompilerContext context) {
        this.context = context;
    }

    void rewriteBinary(Module module) {
        FlowElement entry = module.getEntry();
        if (entry != null) {
            context.register(entry);
        }
    }
}
