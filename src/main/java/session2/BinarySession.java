/*
 * Configured session with BIN encoding; the protected constructor lets a subclass pass another
 * encoding.
 */
package session2;

public class BinarySession extends ConfiguredSession {

	public BinarySession(String name, SessionConfig config) {
		this(name, config, EncodingType.BIN);
	}

	protected BinarySession(String name, SessionConfig config, EncodingType encodingType) {
		super(name, config, encodingType);
	}

}
