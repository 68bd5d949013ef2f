package session;

import app.workflow.Connection;
import app.workflow.DefaultValueVisitor;
import app.workflow.ElementList;
import app.workflow.FailureException;
import app.workflow.FlowHost;
import app.workflow.ItemRef;
import app.workflow.RepeatMode;
import app.workflow.TaskNode;
import app.workflow.Transformer;
import codegen.CompilerContext;
import expr.ColumnAccess;
import expr.Expression;
import expr.ExpressionBuilder;

/**
 * Lowers an enrich onto a join of two count windows: the enriched stream keeps none of its
 * tuples, the {@code with} stream its latest one (per key of the equalities of the condition).
 * So an event of the enriched stream is matched against the latest tuple of the other stream
 * and goes on with the enrich's fields where the condition holds, while an event of the other
 * stream only replaces the tuple that is kept. The join takes the enrich's place and is lowered
 * by the join rewriters.
 */
class ReferenceEnricher {
    private final CompilerContext context;
    private final ExpressionBuilder factory;

    ReferenceEnricher(CompilerContext context) {
        this.context = context;
        this.factory = context.getEvaluator();
    }

    void enrich(final Connection connection) {
        FlowHost host = connection.getHost();
        final TaskNode join;
        try {
            join = host.createTaskNode(connection.name() + "$join", null, null);
        } catch (FailureException e) {
            throw new AssertionError(e);
        }
        join.setSourceNode(connection.getSourceNode());
        join.setSourceName(connection.getPortName());
        join.setTargetNode(connection.getTargetNode());
        join.setTargetName(connection.getTargetName());
        join.getLeft().setMode(RepeatMode.COUNT);
        join.getLeft().setOffset(0);
        join.getRight().setMode(RepeatMode.COUNT);
        join.getRight().setOffset(1);

        // the enrich's fields and statements become the join's
        for (ItemRef item : connection.getItems()) {
            join.addItem(item.getName(), item.getType());
        }
        DefaultValueVisitor rebind = new DefaultValueVisitor() {
            @Override
            public Expression visitColumnAccess(ColumnAccess column) {
                if (column.getOp().getOwner() == connection) {
                    return factory.ref(join.item(column.getOp().getName()), false);
                }
                return column;
            }
        };
        ElementList statements = new ElementList(connection.getElements().getAll());
        new Transformer().transform(statements, rebind);
        join.setElements(statements);
        join.setCondition(new Transformer().transform(connection.getCondition(), rebind));

        host.replaceNode(connection, join);
        context.register(join);
    }
}
