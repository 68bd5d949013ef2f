package session;

import app.workflow.ElementList;
import app.workflow.EndNode;
import app.workflow.FlowElement;
import app.workflow.Module;
import app.workflow.ValueSource;
import codegen.CompilerContext;
import expr.Symbol;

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
        if (entry instanceof ValueSource) {
            // an input sent as it is: a map passes its tuples on, as the stream the output sends
            EndNode pass = context.getEnvironment().createFlowNode(module.getName() + "$" + entry.getName(), null, null);
            pass.addInput(entry);
            pass.setElements(new ElementList());
            for (Symbol column : entry.getColumns()) {
                context.createItemFor(pass, column);
            }
            module.setEntry(pass);
            entry = pass;
        }
        if (entry != null) {
            context.register(entry);
        }
    }
}
