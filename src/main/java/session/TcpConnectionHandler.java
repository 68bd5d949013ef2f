/*
 * Builds the TCP state machine for one socket as flow nodes. A callback source receives a socket
 * id and a state flag, passes through an always-true filter, and fans out to terminal handlers.
 * Each handler fires on a pair of the stored socket state and the incoming flag. Handlers for open
 * success and open failure exist only when a target or sender store is set. The half-open and
 * close handlers are added whenever any store is set, and each store is fed from its matching
 * handler. Nothing is built when all three stores are null.
 */
package session;

import app.workflow.Binding;
import app.workflow.ElementList;
import app.workflow.FailureException;
import app.workflow.FlowHost;
import app.workflow.LoopValue;
import app.workflow.PredicateNode;
import app.workflow.RewriteException;
import app.workflow.SourceNode;
import app.workflow.TerminalNode;
import app.workflow.ValueHolder;
import compiler.SocketKeys;
import expr.BoolLiteral;
import expr.ColumnAccess;
import expr.Expression;
import expr.ExpressionBuilder;
import expr.IfStatement;
import expr.ListExpr;
import expr.LongLiteral;
import expr.NodeSequence;
import expr.VariableExpr;
import session2.Session;
import session2.SessionConfig;
import session2.Transport;

class TcpConnectionHandler extends ConnectionHandler {
    private static final LongLiteral tcpOpenFlag =
            LongLiteral.of(0x0008); //connection successful
    private static final LongLiteral tcpFailFlag =
            LongLiteral.of(0x0010); //connection failure
    private static final LongLiteral tcpHalfOpenFlag =
            LongLiteral.of(0x0020); //connection passive failure
    final Session socket;
    final FlowHost source;
    final ExpressionBuilder factory;
    final SocketContext context;
    final VariableExpr connectFailCounter;

    TcpConnectionHandler(SocketContext ctx) throws RewriteException {
        super();
        // Declares a per-socket failure counter starting at zero; the connection-refused handler
        // increments and resets it.
        Binding sym = ctx.source.declare(SocketKeys.prefixedKey(ctx.socket, "$connectFailureCounter"), ctx.type, ctx.factory.zero(ctx.type));
        connectFailCounter = ctx.factory.eventRef(sym);
        socket = ctx.socket;
        source = ctx.source;
        factory = ctx.factory;
        context = ctx;
    }

    @Override
    void connect() throws FailureException {
        assert socket.config().transport() == Transport.TCP;
        SourceNode onSuccess = socket.getTargetStore();
        SourceNode onFailure = socket.getSenderStore();
        SourceNode whenHalfOpen = socket.getStore();
        if (onSuccess != null || onFailure != null || whenHalfOpen != null) {
            SessionConfig config = socket.config();
            // The callback node's two parameters carry the socket id and the new state flag; ref1
            // reads the flag.
            SourceNode node1 = source.createSource(socket.name() + "$socketStateChangeCallback");
            node1.addParam("$socketId", context.type);
            LoopValue sym = node1.addParam("$socketState", context.type);
            ColumnAccess ref1 = factory.ref(sym, true);
            config.setCallback(node1);
            //add common filter
            PredicateNode expr1 = source.createFilter();
            expr1.setSource(node1);
            expr1.setCondition(BoolLiteral.TRUE); //always pass
            if (onSuccess != null || onFailure != null) {
                //one off open event
                TerminalNode openSucceeded = source.createTerminal(socket.name() + "$openSucceededHandler", null);
                // Fires on the open flag while the stored state is CONNECTING or CLOSED, and sets
                // the state to OPEN.
                openSucceeded.setCondition(factory.and(factory.or(context.socketStateExpr(SocketKeys.STATE_CONNECTING),
                        context.socketStateExpr(SocketKeys.STATE_CLOSED)),
                        factory.equalTo(ref1, tcpOpenFlag)));
                openSucceeded.setControl(new ElementList());
                addSocketRef(openSucceeded.body());
                expr1.addTarget(openSucceeded);
                if (onSuccess != null)
                    onSuccess.setSource(openSucceeded);

                // Fires on the fail flag while the state is CONNECTING, and runs the retry logic
                // in addConnectionRefused.
                TerminalNode openFailed = source.createTerminal(socket.name() + "$openFailedHandler", null);
                openFailed.setCondition(factory.and(context.socketStateExpr(SocketKeys.STATE_CONNECTING),
                        factory.equalTo(ref1, tcpFailFlag)));
                openFailed.setControl(new ElementList());
                addConnectionRefused(openFailed.body(), ref1);
                expr1.addTarget(openFailed);
            }
            if (onFailure != null || onSuccess != null || whenHalfOpen != null) {
                //passive close handling
                TerminalNode halfOpen = source.createTerminal(socket.name() + "$halfOpenHandler", null);
                // Fires on the half-open flag while the state is OPEN, and closes the socket
                // through its id variable.
                halfOpen.setCondition(factory.and(context.socketStateExpr(SocketKeys.STATE_OPEN),
                        factory.equalTo(ref1, tcpHalfOpenFlag)));
                ElementList ctrl2 = new ElementList();
                addHalfOpenCheck(ctrl2);
                halfOpen.setControl(ctrl2);
                expr1.addTarget(halfOpen);
                if (whenHalfOpen != null)
                    whenHalfOpen.setSource(halfOpen);
                //end the socket
                TerminalNode close = source.createTerminal(socket.name() + "$closeHandler", null);
                // Fires on the fail flag while the state is OPEN or CONNECTING, and sets the state
                // back to CLOSED.
                close.setCondition(factory.and(factory.or(context.socketStateExpr(SocketKeys.STATE_OPEN), context.socketStateExpr(SocketKeys.STATE_CONNECTING)),
                        factory.equalTo(ref1, tcpFailFlag)));
                ElementList ctrl1 = new ElementList();
                addCloseCheck(ctrl1);
                close.setControl(ctrl1);
                expr1.addTarget(close);
                if (onFailure != null)
                    onFailure.setSource(close);
            }
        }
    }

    private void addCloseCheck(NodeSequence body) {
        body.add(context.stateValue(SocketKeys.STATE_CLOSED));
    }

    private void addHalfOpenCheck(NodeSequence body) {
        body.add(factory.closeSocket(context.connectedExpr));
    }

    /**
     * Counts each refusal, then either reopens the socket on an endpoint chosen by the counter or,
     * once the attempts are used up, runs returnData.
     */
    private void addConnectionRefused(NodeSequence body, Expression ref1) {
        body.add(factory.assign(connectFailCounter, factory.add(connectFailCounter, factory.one(connectFailCounter.getType()))));
        ListExpr returnData = new ListExpr();
        int attempts = socket.config().endpoints().size();
        // With 3 endpoints the chain reads: counter < 2 opens endpoint 1, counter < 4 opens
        // endpoint 2, and otherwise returnData runs. The first failure therefore tries endpoint 1,
        // the second and third try endpoint 2, and the fourth gives up.
        if (attempts > 1) {
            // retry the remaining endpoints, last one first
            IfStatement chain = factory.ifElse(factory.lessThan(connectFailCounter, LongLiteral.of((attempts - 1) * 2)),
                    factory.openSocket(socket, LongLiteral.of(attempts - 1)),
                    returnData);
            // Each step wraps the chain built so far, so the smallest bound is tested first.
            for (int i = attempts - 2; i >= 1; --i)
                chain = factory.ifElse(factory.lessThan(connectFailCounter, LongLiteral.of(i * 2)),
                        factory.openSocket(socket, LongLiteral.of(i)),
                        chain);
            body.add(chain);
        } else {
            // With a single endpoint there is no reopen; returnData runs once the counter reaches
            // 2.
            body.add(factory.ifThen(factory.atLeast(connectFailCounter, LongLiteral.of(2L)),
                    returnData));
        }
        // returnData gets its statements here: it prints the refusal, sets the state to FAILED and
        // resets the counter to its initial value.
        returnData.add(factory.print(new Object[]{socket.name() + ": Connection refused"}));
        returnData.add(context.stateValue(SocketKeys.STATE_FAILED));
        returnData.add(factory.assign(connectFailCounter, factory.initialOf((ValueHolder) connectFailCounter)));
    }

    private void addSocketRef(NodeSequence body) {
        body.add(context.stateValue(SocketKeys.STATE_OPEN));
    }
}
