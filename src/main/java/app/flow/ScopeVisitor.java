package app.flow;

import expr.Identifier;
import expr.NameNode;

/**
 * FilterCompiler used for instruction count estimation.
 * Breaks and continues, whose labels may lie outside the statement estimated, count as one jump.
 */
class ScopeVisitor extends FilterCompiler {

    final ResourceEstimator owner;

    ScopeVisitor(ResourceEstimator owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean enter(Identifier var, CompileContext ctx) {
        ctx.addInstr(ctx.instrs.jump());
        return false;
    }

    @Override
    public boolean enter(NameNode label, CompileContext ctx) {
        ctx.addInstr(ctx.instrs.jump());
        return false;
    }
}
