package app.render;

/** LOCAL and LOCAL_WITH_MULTICAST count as local */
enum Locality {
	LOCAL, REMOTE, LOCAL_WITH_MULTICAST;

	boolean isLocal() {
		switch (this) {
		case LOCAL:
		case LOCAL_WITH_MULTICAST:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Only LOCAL_WITH_MULTICAST is multicast, and it also counts as local.
	 */
	boolean isMulticast() {
		return this == LOCAL_WITH_MULTICAST;
	}
}
