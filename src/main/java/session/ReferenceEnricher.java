package session;

import app.workflow.Connection;
import app.workflow.FlowElement;
import codegen.CompilerContext;
import expr.Symbol;

/**
 * Gives a connection the columns of its source node it does not declare itself.
 */
class ReferenceEnricher {
    private final CompilerContext context;

    ReferenceEnricher(CompilerContext context) {
        this.context = context;
    }

    void enrich(Connection connection) {
        FlowElement source = connection.getSourceNode();
        if (source == null) {
            return;
        }
        for (Symbol column : (Iterable<Symbol>) source.getColumns()) {
            if (!connection.hasItem(column.getName())) {
                context.createItemFor(connection, column);
            }
        }
    }
}
