/*
 * Base for the transport-specific handlers; connect builds each handler's part of the flow.
 */
package session;

import app.workflow.FailureException;

abstract class ConnectionHandler {
    ConnectionHandler() {
        super();
    }

    abstract void connect() throws FailureException;
}
