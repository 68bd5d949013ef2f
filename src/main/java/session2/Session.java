package session2;

import app.workflow.Module;
import app.workflow.NamedNode;
import app.workflow.SourceNode;
import app.workflow.ValueSource;

import java.util.List;

public interface Session extends NamedNode {

	void addMessageSink(ValueSource sink);

	void addEventSink(Module sink);

	EncodingType getFormat();

	SourceNode getSenderStore();

	Endpoint getEndpoint();

	SourceNode getTargetStore();

	SourceNode getStore();

	List getMessageSinks();

	List getEventSinks();

	SessionConfig getConfig();

	boolean isAcceptor();

	boolean isEnabled();

	boolean isInitiator();

	boolean isIdle();

	void removeMessageSink(ValueSource sink);

	void removeEventSink(Module sink);

	void setSenderStore(SourceNode store);

	void setTargetStore(SourceNode store);

	void setStore(SourceNode store);

}
