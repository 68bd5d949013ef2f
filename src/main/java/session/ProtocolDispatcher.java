/*
 * Wires one session's connection handling into a flow host. handleSocket builds a SocketContext,
 * which declares the socket's state variables, then dispatch picks a handler by transport and
 * calls connect. Workflow errors are printed and then fail an assertion.
 */
package session;

import app.workflow.FailureException;
import app.workflow.FlowHost;
import app.workflow.RewriteException;
import app.workflow.WorkflowException;
import codegen.CompilerContext;
import compiler.SocketKeys;
import expr.ExpressionBuilder;
import session2.Session;

public class ProtocolDispatcher extends SocketKeys {
    protected final CompilerContext context;
    protected final ExpressionBuilder factory;

    protected ProtocolDispatcher(CompilerContext context) {
        super();
        this.context = context;
        factory = context.expressions();
    }

    public void handleSocket(Session socket, FlowHost source) {
        try {
            SocketContext ctx = new SocketContext(socket, source, context);
            // The context must exist before dispatch, because each handler's constructor reads its
            // host, types and expression builder.
            dispatch(socket, ctx);
        } catch (WorkflowException e) {
            e.printStackTrace();
            assert (false);
        }
    }

    protected void dispatch(Session socket, SocketContext ctx)
            throws FailureException, RewriteException {

        ConnectionHandler handler = null;

        // Only TCP and UDP produce a handler; for any other transport the handler stays null.
        switch (socket.config().transport()) {
            case TCP:
                handler = new TcpConnectionHandler(ctx);
                break;
            case UDP:
                handler = new UdpConnectionHandler(ctx);
                break;
            default:
                break;
        }

        assert handler != null;
        handler.connect();
    }
}
