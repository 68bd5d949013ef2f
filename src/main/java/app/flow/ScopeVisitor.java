package app.flow;

import expr.Identifier;
import expr.NameNode;

/**
 * FilterCompiler used for instruction count estimation.
 * Placeholders and labels are compiled through the node they wrap.
 */
class ScopeVisitor extends FilterCompiler {

    final ResourceEstimator owner;

    ScopeVisitor(ResourceEstimator owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean enter(Identifier var, CompileContext ctx) {
        visit(var.getNode(), ctx);
        return false;
    }

    @Override
    public boolean enter(NameNode label, CompileContext ctx) {
        visit(label.getNode(), ctx);
        return false;
    }
}
