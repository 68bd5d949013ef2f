/*
 * A binary session whose encoding is CFG instead of BIN.
 */
package session2;

public class ConfigSession extends BinarySession {

	public ConfigSession(String name, SessionConfig config) {
		super(name, config, EncodingType.CFG);
	}

}
