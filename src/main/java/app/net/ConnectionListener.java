/*
 * Callbacks the server fires when a peer connects or disconnects.
 */
package app.net;

import java.net.SocketAddress;

public interface ConnectionListener {

	public void onConnect(SocketAddress endpoint);
	public void onDisconnect(SocketAddress endpoint);
}
