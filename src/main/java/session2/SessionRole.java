/*
 * The two roles a session configuration holds, each with a lowercase label.
 */
package session2;

public enum SessionRole {
	
	ACCEPTOR("acceptor"),
	INITIATOR("initiator");

	private final String label;

	SessionRole(String label) {
		this.label = label;
	}

}
