/*
 * Contract for a named workflow node that owns message and event sinks, sender, target and base
 * stores, an encoding, a configuration and an optional id. The default methods only forward:
 * getEncoding to getFormat and config to getConfig, while isDisabled negates isEnabled.
 * AbstractSession supplies the sink, store, id and enabled parts.
 */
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

	List<ValueSource> getMessageSinks();

	List<Module> getEventSinks();

	SessionConfig getConfig();

	boolean isAcceptor();

	boolean isEnabled();

	boolean isInitiator();

	boolean isIdle();

	boolean hasId();

	int getId();

	void removeMessageSink(ValueSource sink);

	void removeEventSink(Module sink);

	void setSenderStore(SourceNode store);

	void setTargetStore(SourceNode store);

	void setStore(SourceNode store);

	/** The encoding of the session, as {@link #getFormat()}. */
	default EncodingType getEncoding() {
		return getFormat();
	}

	/** The configuration of the session, as {@link #getConfig()}. */
	default SessionConfig config() {
		return getConfig();
	}

	default boolean isDisabled() {
		return !isEnabled();
	}

}
