/*
 * Configured session base; construction asserts that the encoding is framed.
 */
package session2;

public abstract class FramedSession extends ConfiguredSession {

	protected FramedSession(String name, SessionConfig config, EncodingType encodingType) {
		super(name, config, encodingType);
		assert encodingType.isFramed();
	}

}
