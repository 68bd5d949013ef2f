package session;

import app.workflow.ElementList;

/**
 * Holds the statements of a node while they are rewritten.
 */
class StatementSink implements RewriteContext {
    private final ElementList elements;

    StatementSink(ElementList elements) {
        this.elements = elements;
    }

    @Override
    public ElementList getElements() {
        return elements;
    }
}
