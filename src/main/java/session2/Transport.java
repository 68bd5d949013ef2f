/*
 * The two transports a session configuration can name.
 */
package session2;

public enum Transport {
	
	UDP, TCP;

	public static Transport fromName(String name) {
		// Matches the exact constant name, so "tcp" throws IllegalArgumentException.
		return Enum.valueOf(Transport.class, name);
	}

}
