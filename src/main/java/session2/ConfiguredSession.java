/*
 * Adds a configuration, sender and target stores, and role queries to the base session. The
 * endpoint and role are read from the configuration each time they are asked for. The TCP flag is
 * fixed at construction from the configured transport.
 */
package session2;

import app.workflow.SourceNode;

public abstract class ConfiguredSession extends AbstractSession {

	private final SessionConfig config;

	private SourceNode senderStore;
	private SourceNode targetStore;

	private boolean tcp;

	protected ConfiguredSession(String name, SessionConfig config, EncodingType encodingType) {
		super(name, encodingType);
		this.config = config;
		// Reads config at once, so a null config fails here with a NullPointerException.
		tcp = (config.getTransport() == Transport.TCP);
	}

	public SourceNode getSenderStore() {
		return senderStore;
	}

	public Endpoint getEndpoint() {
		return config.getPrimaryEndpoint();
	}

	public SourceNode getTargetStore() {
		return targetStore;
	}

	public SessionConfig getConfig() {
		return config;
	}

	public boolean isAcceptor() {
		return config.getRole() == SessionRole.ACCEPTOR;
	}

	public boolean isInitiator() {
		return config.getRole() == SessionRole.INITIATOR;
	}

	public void setSenderStore(SourceNode store) {
		senderStore = store;
	}

	public void setTargetStore(SourceNode store) {
		targetStore = store;
	}

}
