package session;

import expr.StringValue;

/**
 * The handler of the incoming session messages of one MsgType.
 */
class CompileContext {
    final AbstractSessionMessageBuilder builder;
    final SessionMessageProcessor processor;
    final StringValue msgType;

    CompileContext(AbstractSessionMessageBuilder builder, SessionMessageProcessor processor, StringValue msgType) {
        this.builder = builder;
        this.processor = processor;
        this.msgType = msgType;
    }
}
