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
    public boolean visitPlaceholder(Identifier var, ResourceContext ctx) {
        visitNode(var.getNode(), ctx);
        return false;
    }

    @Override
    public boolean visitLabel(NameNode label, ResourceContext ctx) {
        visitNode(label.getNode(), ctx);
        return false;
    }

	@Override
	public boolean visitLabel(NameNode label, Object ctx) {
		return visitLabel(label, (ResourceContext)ctx);
	}

	@Override
	public boolean visitPlaceholder(Identifier var, Object ctx) {
		return visitPlaceholder(var, (ResourceContext)ctx);
	}
}
