/*
 * Builds the outgoing Establish message on the session's connect handler. The body carries a
 * Timestamp of -1, the session's keepalive interval, and its session id as Credentials. The
 * encoded body is bound into the handler's element list, the state step for 2 is appended, and the
 * handler is registered as a call.
 */
package session;

import app.workflow.EndNode;
import app.workflow.Visitable;
import expr.LongLiteral;
import expr.NodeSequence;
import expr.StringValue;
import fix.dictionary.model.UnknownMemberException;

class EstablishMessage extends SessionMessage {
    
    public EstablishMessage(SessionBuilder sessionBuilder) {
        super(sessionBuilder);
    }
    
    EndNode buildEstablish() throws UnknownMemberException {
        return populate(context.connectHandler);
    }
    
    private EndNode populate(EndNode handler) throws UnknownMemberException {
        BodyEncoder format = context.createInputPortByName("Establish");
        format.addField("Timestamp", LongLiteral.of(-1L));
        format.addLongField("KeepaliveInterval", context.session.getKeepAliveInterval());
        format.addField("Credentials", StringValue.of(context.session.getSessionId()));
        context.bindPort(format, handler, handler.getElements());
        NodeSequence seq = handler.getElements();
        // Added after bindPort, so it comes after whatever bindPort put into the same element
        // list.
        seq.add(context.incrementState(EstablishmentHandler.valueTwo));
        context.addCall(handler);
        return handler;
    }
    
    @Override
    Visitable buildMessage() throws UnknownMemberException {
        return buildEstablish();
    }
}
