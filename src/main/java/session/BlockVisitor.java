package session;

import app.workflow.FlowHost;
import codegen.CompilerContext;
import session2.FastSession;

/**
 * FAST sessions: the socket state handling of their transport.
 */
class BlockVisitor extends ProtocolDispatcher {

    BlockVisitor(CompilerContext context) {
        super(context);
    }

    void processSession(FastSession session, FlowHost host) {
        handleSocket(session, host);
    }
}
