/*
 * Base step for named nodes. It resolves the node's name at its source span through a
 * NodeListener, which sets either the node's parent or its link name. It then renders content
 * inside the node's scope. Subclasses override renderContent and call it on super first.
 */
package app.render;

import app.parse.SourceSpan;
import app.workflow.ContainerNode;
import app.workflow.LinkedFlowNode;
import app.workflow.ParentLink;
import errors.LoadException;

abstract class BaseNode extends ParentAction {

    final String name;
    final SourceSpan position;

    BaseNode(LinkedFlowNode node1, String name1, SourceSpan position1) {
        super(node1);
        name = name1;
        position = position1;
    }

    @Override
    final void execute(ParseContext context) throws LoadException {
        SchemaParser.runWithSpan(name, position, context, new NodeListener((ParentLink) key));
        // When no parent node was set while the name was resolved, no content is rendered and the
        // node is only marked visited.
        if (((LinkedFlowNode) key).getParentNode() != null) {
            context.scopes.enter((ContainerNode) key);
            try {
                renderContent(context);
            }
            finally {
                // Leaving inside finally keeps the scope stack balanced even when rendering throws
                // a LoadException.
                context.scopes.leave();
            }
        }
        else {
            context.markVisited(this);
        }
    }

    void renderContent(ParseContext context) throws LoadException {
        super.execute(context);
    }
}
