/*
 * Describes a remote port with an optional address, an optional address group, a sequence number
 * and a local address. matches compares port, sequence and groups, and treats a missing address on
 * the other endpoint as matching any address. equals also requires both addresses to be present or
 * both absent. localAddress takes no part in equality or hashing.
 */
package session2;

import java.net.InetAddress;

public class Endpoint {

	private final InetAddress address;
	private final int port;
	private AddressGroup addressGroup;
	private int sequence = 0;
	private InetAddress localAddress;

	public Endpoint(InetAddress address, int port) {
		this.address = address;
		this.port = port;
	}

	public Endpoint(int port) {
		this((InetAddress) null, port);
	}

	/**
	 * Example: this endpoint with address A on port 80 matches another on port 80 with no address,
	 * the same sequence and no groups. Swapped, they do not match, because a null address here
	 * only matches a null address there.
	 */
	public boolean matches(Endpoint other) {
		if (port == other.port 
				&& sequence == other.sequence
				&& ((address != null && address.equals(other.address))
					|| (other.address == null))) {
			// If only the other group is set, or only this one, control falls through to false.
			if (addressGroup == null)
				return (other.addressGroup == null);
			else if (other.addressGroup != null)
				return addressGroup.matches(other.addressGroup);
		}
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Endpoint))
			return false;
		Endpoint other = (Endpoint) o;
		// Checking address nullness first means a null address is no wildcard for equals.
		return (address == null) == (other.address == null) && matches(other);
	}

	public InetAddress getLocalAddress() {
		return localAddress;
	}

	public InetAddress getAddress() {
		return address;
	}

	public AddressGroup getAddressGroup() {
		return addressGroup;
	}

	public int getPort() {
		return port;
	}

	public int getSequence() {
		return sequence;
	}

	@Override
	public int hashCode() {
		// For example, port 80 and sequence 0 start at 80*31+0 = 2480. A null address or group
		// adds no term.
		int hash = port * 31 + sequence;
		if (address != null)
			hash = hash * 31 + address.hashCode();
		if (addressGroup != null)
			hash = hash * 31 + addressGroup.hashCode();
		return hash;
	}

	public void setLocalAddress(InetAddress localAddress) {
		this.localAddress = localAddress;
	}

	public void setAddressGroup(AddressGroup addressGroup) {
		this.addressGroup = addressGroup;
	}

	public void setSequence(int sequence) {
		assert sequence >= 0;
		this.sequence = sequence;
	}

	@Override
	public String toString() {
		if (address == null)
			return String.valueOf(port);
		// Prints the host address, a colon and the port. Without an address it prints only the
		// port, for example 80.
		return address.getHostAddress() + ':' + port;
	}

}
