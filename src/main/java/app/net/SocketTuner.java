/*
 * Base transport that raises a channel's receive buffer to at least 1 MB and its send buffer to at
 * least 64 KB. Buffers that are already larger are left unchanged.
 */
package app.net;

import java.io.IOException;
import java.net.StandardSocketOptions;
import java.nio.channels.NetworkChannel;

public abstract class SocketTuner implements SocketIo {

	protected void tuneSocket(NetworkChannel socket) throws IOException {
		if(socket.getOption(StandardSocketOptions.SO_RCVBUF)<1024*1024) {
			//Set buffer size to 1MB
			socket.setOption(StandardSocketOptions.SO_RCVBUF, 1024*1024);
		}
		if(socket.getOption(StandardSocketOptions.SO_SNDBUF)<64*1024) {
			//Set buffer size to 64KB
			socket.setOption(StandardSocketOptions.SO_SNDBUF, 64*1024);
		}
	}
}
