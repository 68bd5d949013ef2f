package app.flow;

import expr.Conditional;
import expr.DefaultVisitor;
import expr.Expression;
import expr.NameNode;

class CallSiteVisitor extends DefaultVisitor {
    private Conditional currentResult;
    final String targetName;
    final ResourceContext owner;
    final String bindName;
    final FilterCompiler outer;

    CallSiteVisitor(FilterCompiler filterCompiler, String targetName, ResourceContext owner, String bindName) {
        this.outer = filterCompiler;
        this.targetName = targetName;
        this.owner = owner;
        this.bindName = bindName;
    }

    public Conditional visitWithResult(Conditional expression, Void context) {
        Conditional saved = this.currentResult;
        this.currentResult = expression;

        Conditional result;
        try {
            super.visit(expression, context);
            result = this.currentResult;
        } finally {
            this.currentResult = saved;
        }

        return result;
    }

    public boolean visitCall(NameNode node, Void context) {
        if (this.targetName.equals(node.getName())) {
            Conditional bind = this.owner.resolver.resolveBinding(this.bindName);
            this.currentResult = bind;
            bind.setSpan(node.getSpan());
        }

        return false;
    }

    protected boolean visitOther(Expression expression, Void context) {
        return false;
    }

    @Override
    protected boolean matchesExpression(Expression expression, Object context) {
        return this.visitOther(expression, (Void) context);
    }

    @Override
    public boolean enter(NameNode node, Object context) {
        return this.visitCall(node, (Void) context);
    }

    @Override
    public Conditional visit(Conditional expression, Object context) {
        return this.visitWithResult(expression, (Void) context);
    }
}
