/*
 * Base for keyed tasks whose default execution only marks the task visited in its context.
 */
package app.render;

import app.workflow.FlowElement;
import errors.LoadException;

abstract class BaseNode2 extends Task {
    BaseNode2(final FlowElement key) {
        this.key = key;
    }

    @Override
    void execute(ParseContext ctx) throws LoadException {
        ctx.markVisited(this);
    }

    final FlowElement key;
}
