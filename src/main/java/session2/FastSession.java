/*
 * Configured session with FAST encoding that carries a codec and a URI fixed at construction. An
 * asset class, an exchange and a peer configuration are set later. createSession passes the
 * exchange and the asset class to ProtocolSpec.lookup, so until both setters have run it passes
 * null for whichever value is unset.
 */
package session2;

import codec.Codec;
import marketdata.AssetClass;
import marketdata.Exchange;
import marketdata.MarketConstants;
import marketdata.ProtocolSpec;

import java.net.URI;

public class FastSession extends ConfiguredSession implements MarketConstants {

	private final Codec codec;
	private final URI uri;

	private AssetClass sessionListener;
	private Exchange connectionListener;
	private String[] extraNames = EMPTY_LIST;

	private SessionConfig peerConfig;

	public FastSession(String name, SessionConfig config, URI uri, Codec codec) {
		super(name, config, EncodingType.FAST);
		this.uri = uri;
		this.codec = codec;
	}

	public ProtocolSpec createSession() {
		return ProtocolSpec.lookup(connectionListener, sessionListener);
	}

	public SessionConfig getPeerConfig() {
		return peerConfig;
	}

	public Codec getCodec() {
		return codec;
	}

	public URI getUri() {
		return uri;
	}

	public void setSessionListener(AssetClass sessionListener) {
		this.sessionListener = sessionListener;
	}

	public void setPeerConfig(SessionConfig peerConfig) {
		this.peerConfig = peerConfig;
	}

	public void setConnectionListener(Exchange connectionListener) {
		this.connectionListener = connectionListener;
	}

}
