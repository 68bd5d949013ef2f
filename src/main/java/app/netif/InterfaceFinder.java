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
		if(!idMatch) {
			return null;
		}
		return vlan;
	}
	
	protected static boolean matchesName(NetworkInterface vlan, String simpleName) {
		return vlan.getName().endsWith(simpleName);
	}
	
	protected static boolean matchesDisplayName(NetworkInterface vlan, String longName, String longSpacedName) {
		String displayName=vlan.getDisplayName();
		displayName=displayName.toLowerCase();
		return displayName.contains(longName) || displayName.contains(longSpacedName);
	}
}
