/*
 * Configured session with TWIME encoding that keeps a URI and a TemplateSet fixed at construction.
 * A session id, a keep-alive interval and a negotiated flag are set afterwards through setters.
 * getSchemaUri returns the same URI as getUri.
 */
package session2;

import fix.dictionary.model.TemplateSet;

import java.net.URI;

public class TwimeSession extends ConfiguredSession {

	private final URI uri;

	private final TemplateSet codec;

	private String sessionId;
	private int keepAliveInterval;
	private boolean negotiated;

	public TwimeSession(String name, SessionConfig config, URI uri, TemplateSet codec) {
		super(name, config, EncodingType.TWIME);
		this.uri = uri;
		this.codec = codec;
	}

	public boolean isNegotiated() {
		return negotiated;
	}

	public String getSessionId() {
		return sessionId;
	}

	public int getKeepAliveInterval() {
		return keepAliveInterval;
	}

	public TemplateSet getCodec() {
		return codec;
	}

	public URI getUri() {
		return uri;
	}
	
	public void setNegotiated(boolean negotiated) {
		this.negotiated = negotiated;
	}
	
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setKeepAliveInterval(int keepAliveInterval) {
		this.keepAliveInterval = keepAliveInterval;
	}

	/** The URI of the schema, as {@link #getUri()}. */
	public URI getSchemaUri() {
		return getUri();
	}

}
