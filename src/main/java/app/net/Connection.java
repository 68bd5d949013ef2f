/*
 * Pairs a socket channel with its listener and remote address. The address is captured once at
 * construction, so it can still be reported after the channel closes.
 */
package app.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

class Connection {
	
	final ConnectionListener listener;
	final SocketChannel channel;
	final InetSocketAddress remoteAddress;

	Connection(SocketChannel channel, ConnectionListener listener) throws IOException {
		this.channel=channel;
		this.remoteAddress=(InetSocketAddress) channel.getRemoteAddress();
		this.listener=listener;
	}
}
