/*
 * Builds a timer-driven predicate: bound to the session timer with an always-true condition, it
 * gets terminals from createMessage for stopping the adapter, receive timeout, test request and
 * heartbeat, in that order. The three timed terminals need generator.activeCondition() plus a due
 * check on the timer's nanos variable, and each starts with addHeader's sequence update. The same
 * predicate is returned on every call.
 */
package session;

import expr.ColumnAccess;
import expr.Expression;
import expr.NodeSequence;
import expr.StringValue;
import fix.dictionary.UnknownFieldException;
import app.workflow.ElementList;
import app.workflow.FailureException;
import app.workflow.LoopValue;
import app.workflow.PredicateNode;
import app.workflow.TerminalNode;
import types.DataType;

class SessionMonitor extends MessageSender {

    final PredicateNode result;
    final ColumnAccess heartbeatTimeout;
    final SessionMessageProcessor adapter;

    SessionMonitor(SessionMessageProcessor adapter, SessionContext context) {
        super(context);
        this.adapter = adapter;
        // A TIMESTAMP variable named nanos on the timer; all three due checks read this one
        // reference.
        LoopValue delay = context.timer.addVariable("nanos", DataType.TIMESTAMP_TYPE);
        heartbeatTimeout = expressions.ref(delay, true);
        result = generator.newPredicate();
        result.bindTimer(context.timer);
        // every tick reaches the terminals, whose conditions choose (as AbstractLogonState's predicates)
        result.setCondition(expr.BoolLiteral.TRUE);
    }

    @Override
    PredicateNode createMessage() throws FailureException, UnknownFieldException {
        stopAdapter();
        addReceiveTimeout();
        addTestRequest(StringValue.of("TEST"));
        addHeartbeat();
        return result;
    }

    private void addHeartbeat() throws FailureException, UnknownFieldException {
        TerminalNode heartbeat = generator.createTerminal(null, "$heartbeat");
        heartbeat.setCondition(expressions.and(generator.activeCondition(), generator.heartbeatDue(heartbeatTimeout)));
        addHeader(heartbeat.getStatements());
        addBody(generator.addHeader(SessionMessageProcessor.string0), heartbeat);
        result.addTerminal(heartbeat);
        generator.connect(heartbeat);
    }

    private void addHeader(NodeSequence children) {
        // Appends an update whose first argument tests the sequence for equality with one of its
        // own type, with a fresh builder.
        children.add(generator.expressions.update(generator.expressions.equal(generator.sequence, generator.expressions.one(generator.sequence.getType())), generator.expressions.newBuilder()));
    }

    private void addReceiveTimeout() throws FailureException {
        TerminalNode receiveTimeout = generator.createTerminal(null, "$receiveTimeout");
        receiveTimeout.setCondition(expressions.and(generator.activeCondition(), generator.receiveTimedOut(heartbeatTimeout)));
        addHeader(receiveTimeout.getStatements());
        // This terminal only logs, and is added to the predicate without a generator.connect call.
        addLog("Timed out waiting for heartbeat", receiveTimeout.getStatements());
        result.addTerminal(receiveTimeout);
    }

    private void stopAdapter() throws FailureException, UnknownFieldException {
        // Nothing is added unless the generator is marked changed; the stop terminal fires on
        // longFlag32 rather than the active check.
        if (!generator.changed) {
            return;
        }
        TerminalNode stop = generator.createTerminal(null, "$stopAdapter");
        stop.setCondition(generator.hasFlag(SessionMessageProcessor.longFlag32));
        ElementList children = stop.getStatements();
        // Updates on the longFlag8 test, cancels the session timer, then sends through sendMessage
        // with null for its last two arguments.
        children.add(expressions.update(generator.hasFlag(SessionMessageProcessor.longFlag8), expressions.newBuilder()));
        children.add(expressions.cancel(generator.timer));
        sendMessage(stop, stop.getStatements(), null, null);
        result.addTerminal(stop);
        generator.connect(stop);
    }

    private void addTestRequest(Expression testRequestID) throws FailureException, UnknownFieldException {
        TerminalNode testRequest = generator.createTerminal(null, "$testRequest");
        testRequest.setCondition(expressions.and(generator.activeCondition(), generator.testRequestDue(heartbeatTimeout)));
        addHeader(testRequest.getStatements());
        // The reset follows the header update and precedes the test request message.
        testRequest.getStatements().add(generator.createReset());
        MessageBuilder testMessage = generator.addHeader(SessionMessageProcessor.string1);
        // The ID is cast to STRING_TYPE for the TestReqID field; createMessage passes the literal
        // TEST.
        testMessage.addNamedField("TestReqID", generator.expressions.cast(testRequestID, DataType.STRING_TYPE, false));
        addBody(testMessage, testRequest);
        result.addTerminal(testRequest);
        generator.connect(testRequest);
    }

}
