/*
 * Finds the network interface for a numeric VLAN id by scanning the system's interfaces in
 * enumeration order. It returns the first interface whose name ends in the number, or whose
 * lowercased display name contains "vlan" followed by the number, with or without a space. Both
 * tests reject matches where the number is only part of a longer run of digits.
 */
package app.netif;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public final class InterfaceFinder {

	public static NetworkInterface findInterface(int number) throws SocketException {
		String simpleName=String.valueOf(number);
		String longName="vlan"+String.valueOf(number);
		String longSpacedName="vlan "+String.valueOf(number);
		Enumeration<NetworkInterface> vlans = NetworkInterface.getNetworkInterfaces();
		NetworkInterface vlan=null;
		boolean idMatch = false;
		while(vlans.hasMoreElements()) {
			vlan=vlans.nextElement();
			if(matchesName(vlan, simpleName)) {
				idMatch=true;
				break;
			}
			if(matchesDisplayName(vlan, longName, longSpacedName)) {
				idMatch=true;
				break;
			}
		}
		// Without a match, vlan still holds the last interface scanned, so the flag decides the
		// result.
		if(!idMatch) {
			return null;
		}
		return vlan;
	}
	
	protected static boolean matchesName(NetworkInterface vlan, String simpleName) {
		String name=vlan.getName();
		if(!name.endsWith(simpleName)) {
			return false;
		}
		int start=name.length()-simpleName.length();
		// Example: for 5, "eth0.5" matches, but "eth15" does not, because the character before the
		// suffix is a digit.
		return start==0 || !Character.isDigit(name.charAt(start-1));
	}
	
	protected static boolean matchesDisplayName(NetworkInterface vlan, String longName, String longSpacedName) {
		String displayName=vlan.getDisplayName();
		displayName=displayName.toLowerCase();
		return containsToken(displayName, longName) || containsToken(displayName, longSpacedName);
	}
	
	private static boolean containsToken(String text, String token) {
		int idx=text.indexOf(token);
		while(idx>=0) {
			int end=idx+token.length();
			// Example: for 1, "vlan 12" is rejected because '2' follows the token; the search then
			// resumes one character later.
			if(end==text.length() || !Character.isDigit(text.charAt(end))) {
				return true;
			}
			idx=text.indexOf(token, idx+1);
		}
		return false;
	}
}
