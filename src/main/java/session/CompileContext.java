package session;

import app.workflow.NameSource;
import expr.StringValue;

/**
 * The handler of the incoming session messages of one MsgType.
 */
class CompileContext implements NameSource {
    final AbstractSessionMessageBuilder builder;
    final SessionMessageProcessor processor;
    final StringValue msgType;

    CompileContext(AbstractSessionMessageBuilder builder, SessionMessageProcessor processor, StringValue msgType) {
        this.builder = builder;
        this.processor = processor;
        this.msgType = msgType;
    }

    /** The MsgType of the messages, which names the source type of their node. */
    @Override
    public String getName() {
        return msgType.getText();
    }
}
