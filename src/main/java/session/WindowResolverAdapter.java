/*
 * Value visitor built once per windowed rewrite: it keeps the output node and context fixed and
 * replaces every column access it visits with TimeWindowRewriter.resolveColumn's result.
 */
package session;

import app.workflow.DefaultValueVisitor;
import app.workflow.EndNode;

import expr.ColumnAccess;
import expr.Expression;

class WindowResolverAdapter extends DefaultValueVisitor {
    final EndNode level;
    final AggregatingContext context;
    final TimeWindowRewriter outer;

    WindowResolverAdapter(TimeWindowRewriter outerThis, final EndNode level, AggregatingContext context) {
        this.outer = outerThis;
        this.level = level;
        this.context = context;
    }

    public ColumnAccess resolveWindowColumn(ColumnAccess col) {
        return outer.resolveColumn(col, this.level, this.context);
    }

    @Override
    public Expression visitColumnAccess(ColumnAccess expr) {
        return this.resolveWindowColumn(expr);
    }
}
