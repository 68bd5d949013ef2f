/*
 * Declares two int event variables per socket on the host: a state variable starting at
 * STATE_CLOSED and a socket id starting at zero. It also builds the expressions that set and test
 * that state. The connection handlers share one instance for the host, types and builder.
 */
package session;

import app.diagnostics.MessageReporter;
import app.workflow.Binding;
import app.workflow.FlowHost;
import app.workflow.RewriteException;
import codegen.CompilerContext;
import compiler.SocketKeys;
import expr.Expression;
import expr.ExpressionBuilder;
import expr.LongLiteral;
import expr.VariableExpr;
import memory.TemplateSource;
import session2.Session;
import types.DataType;

class SocketContext {
    final ExpressionBuilder factory;
    final MessageReporter symbols;
    final TemplateSource nodes;
    final Session socket;
    final FlowHost source;
    final DataType type;
    final VariableExpr stateExpr;
    final VariableExpr connectedExpr;

    SocketContext(Session sock, FlowHost source1, CompilerContext context) throws RewriteException {
        factory = context.expressions();
        symbols = context.reporter();
        nodes = context.templates();
        socket = sock;
        source = source1;
        type = nodes.intType();
        // The key is prefixed with the socket, so each socket gets its own state variable.
        Binding sym = source.declare(SocketKeys.prefixedKey(sock, "$socketState"), type, SocketKeys.STATE_CLOSED);
        stateExpr = factory.eventRef(sym);
        Binding sym1 = source.declare(SocketKeys.socketIdKey(sock), type, factory.zero(type));
        connectedExpr = factory.eventRef(sym1);
    }

    /**
     * Builds symExpr = symExpr + 1, with the one taken in the variable's type.
     */
    Expression valueOf(VariableExpr symExpr) {
        return factory.assign(symExpr, factory.add(symExpr, factory.one(symExpr.getType())));
    }

    // accessed by the connection handlers
    Expression stateValue(LongLiteral socketState) {
        return factory.assign(stateExpr, socketState);
    }

    /**
     * Builds a test that the socket's state variable equals the given literal; the handlers
     * combine these in their conditions.
     */
    Expression socketStateExpr(LongLiteral socketState) {
        return factory.equalTo(stateExpr, socketState);
    }
}
