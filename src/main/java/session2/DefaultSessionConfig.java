/*
 * Keeps a session's role, media type and transport, which are fixed at construction. It also keeps
 * an ordered endpoint list, where the first element is the primary and the rest are backups, plus
 * a timeout and a store that can be changed. Equality compares the three fixed fields and the
 * primary endpoints through Endpoint.matches; backups, timeout and store are not compared.
 * hashCode uses only the three fixed fields, which equal configs share.
 */
package session2;

import app.workflow.SourceNode;
import collections.ObjectArrayList;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

@SuppressWarnings("unchecked")
public class DefaultSessionConfig implements SessionConfig {

	private final SessionRole role;
	
	private final MediaType mediaType;
	private final Transport transport;

	private final List endpoints = new ObjectArrayList(Endpoint.class, 1);

	private SourceNode store;

	private int timeout;

	public DefaultSessionConfig(SessionRole role, MediaType mediaType, Transport transport) {
		this.role = role;
		this.mediaType = mediaType;
		this.transport = transport;
	}

	/**
	 * Both branches of the index choice append at the end: on an empty list, index 0 equals size
	 * 0. So the first endpoint added becomes the primary.
	 */
	public void addEndpoint(Endpoint endpoint) {
		// index 0 is kept for the primary endpoint
		endpoints.add(endpoints.isEmpty() ? 0 : endpoints.size(), endpoint);
	}

	@Override
	public boolean equals(Object o1) {
		if (!(o1 instanceof DefaultSessionConfig))
			return false;
		DefaultSessionConfig other = (DefaultSessionConfig) o1;
		Endpoint primary = getPrimaryEndpoint();
		Endpoint otherPrimary = other.getPrimaryEndpoint();
		return role == other.role
				&& mediaType == other.mediaType
				&& transport == other.transport
				&& (primary == null ? otherPrimary == null
						: otherPrimary != null && primary.matches(otherPrimary));
	}

	@Override
	public int hashCode() {
		return Objects.hash(role, mediaType, transport);
	}

	public List<Endpoint> getEndpoints() {
		return endpoints;
	}

	public Endpoint getPrimaryEndpoint() {
		return endpoints.isEmpty() ? null : (Endpoint) endpoints.get(0);
	}

	/**
	 * Returns a view of the list after the primary. For example, endpoints [a, b, c] give [b, c].
	 * With zero or one endpoint it returns an immutable empty list.
	 */
	public List getBackupEndpoints() {
		if (endpoints.size() > 1)
			return endpoints.subList(1, endpoints.size());
		return Collections.emptyList();
	}

	public int getTimeout() {
		return timeout;
	}

	public SourceNode getStore() {
		return store;
	}

	public Transport getTransport() {
		return transport;
	}

	public SessionRole getRole() {
		return role;
	}

	/**
	 * Replaces index 0, so an endpoint must already have been added.
	 */
	public void setPrimaryEndpoint(Endpoint endpoint) {
		endpoints.set(0, endpoint);
	}

	public void setTimeout(int timeout) {
		// The non-negative rule is checked only when assertions are enabled.
		assert timeout >= 0;
		this.timeout = timeout;
	}

	public void setStore(SourceNode store) {
		this.store = store;
	}

}
