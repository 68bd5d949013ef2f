/*
 * The two physical media that DefaultSessionConfig records and compares.
 */
package session2;

public enum MediaType {
	
	ETHERNET_UTP,
	ETHERNET_FIBER;
	
}
