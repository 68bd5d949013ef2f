/*
 * Closeable transport that reads into and writes from byte buffers, with an optional read timeout.
 */
package app.net;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

public interface SocketIo extends Closeable {

	@Override
	void close() throws IOException;

	int read(ByteBuffer buffer) throws IOException;

	int read(ByteBuffer buffer, int timeout) throws IOException;

	void write(ByteBuffer buffer) throws IOException;

}
