package session;

import app.workflow.ElementList;

/**
 * The statements a rewriter works on.
 */
interface RewriteContext {

    ElementList getElements();
}
