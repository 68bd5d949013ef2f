/*
 * Renders a task from a separator text that SchemaParser.commaPattern must split into exactly two
 * clauses. The first clause is parsed into the task's before side and the second into its after
 * side, and each is followed by its order hook when one is present. Child actions then run inside
 * the task's scope, and the right span supplies the task's expression.
 */
package app.render;

import app.parse.SourceSpan;
import app.workflow.ContainerNode;
import app.workflow.TaskNode;
import errors.LoadException;
import expr.Expression;

class SplitNode extends ParentAction {

    private final OrderSpec beforeHook;
    private final String separator;
    private final SourceSpan leftPosition, rightPosition;
    private final OrderSpec afterHook;

    SplitNode(TaskNode node, String separator1, SourceSpan leftPosition1,
            SourceSpan rightPosition1, OrderSpec before, OrderSpec after) 
    {
        super(node);
        separator = separator1;
        leftPosition = leftPosition1;
        rightPosition = rightPosition1;
        beforeHook = before;
        afterHook = after;
    }

    @Override
    void execute(ParseContext context) throws LoadException {
        final TaskNode node = (TaskNode) key;
        String[] clauses = SchemaParser.commaPattern.split(separator);
        assert
            clauses.length == 2;

        // The first clause's span starts at the left span's start and runs for the clause's
        // length, while the second clause's span ends at the left span's end. Example: clauses
        // "ab" and "cd" over a left span of 10 to 15 give 10 to 12 and 13 to 15.
        SchemaParser.runWithSpan(clauses[0], leftPosition.withEnd(leftPosition.start + clauses[0].length()),
                    context, new BeforeListener(this, node));
        // The before hook runs after the first clause has been parsed, so it sees the elements
        // that clause added.
        if (beforeHook != null) {
                beforeHook.apply(node.getBefore(), (ContainerNode) key, context);
        }

        SchemaParser.runWithSpan(clauses[1], 
            leftPosition.withRange(leftPosition.end - clauses[1].length(), leftPosition.end), context,
            new AfterListener(this, node));
        if (afterHook != null) {
                afterHook.apply(node.getAfter(), (ContainerNode) key, context);
        }

        // The child actions and the expression evaluation both run inside the task's scope, and
        // finally pops that scope even on failure.
        context.scopes.enter(node);
        try {
            super.execute(context);
            assert
                rightPosition != null;
            Expression expr = context.evaluate(rightPosition);
            node.setExpression(expr);
        }
        finally {
            context.scopes.leave();
        }
    }
}
