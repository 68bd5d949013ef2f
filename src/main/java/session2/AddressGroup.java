/*
 * Groups a primary address with further addresses, each added once and kept in insertion order.
 * Two groups match when the primaries are equal and the lists are equal by List equality, which
 * depends on order.
 */
package session2;

import collections.ObjectArrayList;

import java.net.InetAddress;
import java.util.List;

@SuppressWarnings("unchecked")
public class AddressGroup {

	private final InetAddress primary;
	private final List addresses = new ObjectArrayList(InetAddress.class, 3);

	public AddressGroup(InetAddress primary) {
		this.primary = primary;
	}

	public void addAddress(InetAddress address) {
		if (!addresses.contains(address))
			addresses.add(address);
	}

	public boolean matches(AddressGroup other) {
		return primary.equals(other.primary) 
					&& addresses.equals(other.addresses);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AddressGroup))
			return false;
		return matches((AddressGroup) o);
	}

	public InetAddress getPrimary() {
		return primary;
	}

	public List getAddresses() {
		return addresses;
	}

	@Override
	public int hashCode() {
		// Combines the same two parts that equals compares, with 31 as the multiplier.
		return primary.hashCode() * 31 + addresses.hashCode();
	}

}
