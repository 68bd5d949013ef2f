package session2;

import app.workflow.SourceNode;

import java.util.List;

/**
 * Endpoints, transport, role, timeout and store of a session. Its default methods only forward to
 * the accessors.
 */
public interface SessionConfig {
	
	List<Endpoint> getEndpoints();

	Endpoint getPrimaryEndpoint();

	List getBackupEndpoints();

	int getTimeout();

	SourceNode getStore();

	Transport getTransport();
	
	SessionRole getRole();

	void setTimeout(int timeout);
	
	void setStore(SourceNode store);

	/** The endpoints, as {@link #getEndpoints()}. */
	default List<Endpoint> endpoints() {
		return getEndpoints();
	}

	/** The transport, as {@link #getTransport()}. */
	default Transport transport() {
		return getTransport();
	}

	/** Sets the store node, as {@link #setStore(SourceNode)}. */
	default void setCallback(SourceNode store) {
		setStore(store);
	}

}
