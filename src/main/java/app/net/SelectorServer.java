/*
 * Reads and writes byte buffers over TCP peers with NIO selectors, acting either as a listening
 * server or as a single outgoing client. In server mode, an acceptor thread accepts sockets on its
 * own selector, queues them and wakes the read selector. The reading thread registers queued
 * sockets when a select returns nothing ready. read returns data from whichever connection is
 * readable and remembers that connection per thread, so the next write on that thread replies to
 * it; with nothing remembered, write broadcasts to all connections. close shuts down the acceptor,
 * both selectors and every connection.
 */
package app.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.NetworkChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public class SelectorServer extends SocketTuner {
	
	/**
	 * Connections registered with readSelector. An entry is removed when its channel fails or
	 * reaches end of stream.
	 */
	private final List connections=new ArrayList();
	
	/**
	 * Per thread, the connection that write targets; when it is empty or null, write broadcasts.
	 */
	private final ThreadLocal lastConnection=new ThreadLocal();
	
	/**
	 * Listening channel; null in client mode.
	 */
	private ServerSocketChannel server;
	
	/**
	 * Selector for the main thread.
	 */
	private Selector readSelector;

	/**
	 * Selector for the acceptor thread.
	 */
	private Selector acceptSelector;
	
	/**
	 * Transfers connections found by the acceptor thread (if any)
	 * into {@link #readSelector}.
	 */
	private Queue pending;
	/**
	 * Thread running acceptLoop; null in client mode and after close.
	 */
	private Thread acceptor;
	
	/**
	 * A null client selects server mode listening on port; otherwise port is the local port bound
	 * before connecting to client. The listener receives connect and disconnect events for the
	 * connections.
	 */
	public SelectorServer(int port, InetSocketAddress client, ConnectionListener onClosed) throws IOException {
		open(port, client, onClosed);
	}

	/**
	 * Blocks on the accept selector until it closes, accepting each ready client and queuing it
	 * with the listener attached to the server key. Sockets are handed to the reading thread
	 * instead of being registered here; the wakeup makes that thread's select return so it drains
	 * the queue.
	 */
	final void acceptLoop() {
		while(acceptSelector.isOpen()) {
			try {
				acceptSelector.select();
				Set selected=acceptSelector.selectedKeys();
				for(Iterator present=selected.iterator();present.hasNext();) {
					SelectionKey ready=(SelectionKey) present.next();
					present.remove();
					if(!ready.isValid()) continue;
					assert ready.isAcceptable();
					assert ready.channel()==server;
					SocketChannel client=server.accept();
					// The queue is created on the first accept, so readers treat a null queue as
					// empty.
					if(pending==null) pending=new LinkedBlockingQueue();
					pending.add(new Connection(client, (ConnectionListener)ready.attachment()));
					readSelector.wakeup();
				}
			}
			catch(ClosedSelectorException e) {
				// close() closing the selector ends the loop here; any other failure is printed
				// and the loop goes on.
				break;
			}
			catch(Exception e) {
				//TODO: Report errors.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops accepting first, then closes both selectors, then closes every client. I/O and
	 * listener failures are swallowed so that each connection is still processed.
	 */
	@Override
	public void close() throws IOException {
		//Prevent accepting new connections
		if(acceptor!=null) {
			acceptor.interrupt();
			acceptor=null;
		}
		if(server!=null) {
			server.close();
		}
		if(acceptSelector!=null) acceptSelector.close();
		if(readSelector!=null) readSelector.close();
		//Close every client connection and notify its listener.
		for (Iterator iterator = connections.iterator(); iterator.hasNext();) {
			Connection connection=(Connection) iterator.next();
			// Read before the shutdown and close below, so the listener is told only about
			// connections that were connected beforehand.
			boolean connected=connection.channel.isConnected();
			try {
				connection.channel.shutdownOutput();
				connection.channel.shutdownInput();
				connection.channel.close();
			}
			catch(IOException e) {
				//Too bad, ignore.
			}
			if(connected && connection.listener!=null) {
				try {
					connection.listener.onDisconnect(connection.remoteAddress);
				}
				catch (Exception e) {
					//Ignore, we are disconnecting
				}
			}
		}
		connections.clear();
		//The last connection of this thread must be closed by now.
		assert (lastConnection.get()==null) || !((Connection)lastConnection.get()).channel.isOpen();
		// Clears only the calling thread's entry; other threads keep theirs.
		lastConnection.remove();
	}
	
	/**
	 * Closes the channel and, even if that throws, drops the connection from the pool and this
	 * thread's reply target and notifies the listener. A listener exception propagates to the
	 * caller.
	 */
	private void closeConnection(Connection connection) throws IOException {
		try {
			connection.channel.close();
		}
		finally {
			if(lastConnection.get() == connection) {
				lastConnection.set(null);
			}
			connections.remove(connection);
			if(connection.listener!=null) {
				connection.listener.onDisconnect(connection.remoteAddress);
			}
		}
	}
	
	/**
	 * Non-blocking mode is required for selector registration. TCP_NODELAY sends small writes at
	 * once. The base tuneSocket is called directly because this class overrides it to call back
	 * here.
	 */
	protected void configureChannel(SocketChannel channel) throws IOException {
		channel.configureBlocking(false);
		channel.setOption(StandardSocketOptions.TCP_NODELAY, true);
		super.tuneSocket(channel);
	}

	/**
	 * Moves a client found by the acceptor into the pool.
	 * 
	 * @throws IOException
	 */
	private void acceptPending() throws IOException {
		assert !pending.isEmpty();
		Connection connection=(Connection)pending.poll();
		configureChannel(connection.channel);
		// The connection rides as the key attachment, which read uses to reach its channel and
		// listener.
		connection.channel.register(readSelector, SelectionKey.OP_READ, connection);
		connections.add(connection);
		if(connection.listener!=null) {
			connection.listener.onConnect(connection.remoteAddress);
		}
	}

	private void open(int port, InetSocketAddress client, ConnectionListener onClosed) throws IOException {
		readSelector = SelectorProvider.provider().openSelector();
		if(client==null) {
			//Server mode
            server = ServerSocketChannel.open();
            server.configureBlocking(false);
            // Binds the wildcard address on port.
            server.bind(new InetSocketAddress(port));
            acceptSelector=SelectorProvider.provider().openSelector();
            // The listener is attached to the server key so acceptLoop can pass it to every
            // accepted connection.
            server.register(acceptSelector, SelectionKey.OP_ACCEPT, onClosed);
            Object lock=new Object();
            acceptor=new AcceptorThread(this, "acceptor@"+port, lock);
            // Starting the thread while holding the lock and then waiting means open returns only
            // after the acceptor runs; the acceptor cannot notify until wait releases the lock.
            synchronized(lock) {
            	acceptor.start();
                try {
					lock.wait();
				} catch (InterruptedException e) {
					//Ignore, the acceptor thread has been started.
				}
            }
		}
		else {
			// The new channel is still blocking, so connect completes before configureChannel
			// switches it to non-blocking.
			SocketChannel channel = SocketChannel.open();        
	        channel.bind(new InetSocketAddress(port));
	        channel.connect(client);
			if(onClosed!=null) 
				onClosed.onConnect(channel.getRemoteAddress());
			configureChannel(channel);
			Connection connection=new Connection(channel, onClosed);
			channel.register(readSelector, SelectionKey.OP_READ, connection);
			connections.add(connection);
			// Lets the opening thread's first write go to the server without a prior read.
			lastConnection.set(connection);
		}
	}
	
	/**
	 * A timeout of 0 makes select block until something is ready.
	 */
	@Override
	public int read(ByteBuffer buffer) throws IOException {
		return read(buffer, 0);
	}

	/**
	 * Returns the byte count from the first valid readable key and remembers its connection. -1
	 * means that peer hit end of stream and was closed, or the read selector is closed. A failing
	 * peer is closed and skipped; in client mode the error propagates once no connection remains.
	 */
	@Override
	public int read(ByteBuffer buffer, int timeout) throws IOException {
		// Cleared first, so an end-of-stream or failed read leaves write broadcasting.
		lastConnection.set(null);
		int count;
		while(readSelector.isOpen()) {
			// Keys from the previous select are served first, one per call, so one select can feed
			// several reads.
			Set selected=readSelector.selectedKeys();
			for(Iterator present=selected.iterator();present.hasNext();) {
				SelectionKey ready=(SelectionKey) present.next();
				present.remove();
				if(!ready.isValid()) continue;
				assert ready.isReadable();
				int initial=buffer.position();
				Connection connection=(Connection)ready.attachment();
				try {
					SocketChannel client=connection.channel;
					count=client.read(buffer);
					if(count==-1) {
						ready.cancel();
						closeConnection(connection);
					}
					else {
						lastConnection.set(connection);
					}
					return count;
				}
				catch(IOException e) {
					//Treat as if end of stream
					ready.cancel();
					closeConnection(connection);
					if(connections.isEmpty() && acceptSelector==null) throw e;
					// Restores the position recorded before the failed read, then tries the next
					// key.
					buffer.position(initial);
				}
			}
			// A zero result, from the acceptor's wakeup or a timeout, first registers one pending
			// client. With a positive timeout and nothing pending, it throws
			// SocketTimeoutException. With timeout 0 the loop just selects again.
			while(readSelector.isOpen() && (count=readSelector.select(timeout))==0) {
				//Check if there is any new client waiting to be registered.
				if(pending!=null && !pending.isEmpty()) {
					acceptPending();
				}
				else if(timeout>0) {
					throw new SocketTimeoutException("Read timed out");
				}
			}
		}
		// Reached once the read selector is closed, as after close().
		return -1;
	}

	/**
	 * Writes the whole buffer to this thread's reply target, or broadcasts it. With no
	 * connections, one pending client is registered first; with none pending either, it throws.
	 * During a broadcast, a failing peer is closed, and the error propagates only when no
	 * connections remain.
	 */
	@Override
	public void write(ByteBuffer buffer) throws IOException {
		Connection connection = (Connection) lastConnection.get();
		if(connection!=null) {
			writeFully(connection.channel, buffer);
		}
		else {
			if(connections.isEmpty()) {
				if(pending==null || pending.isEmpty()) throw new IOException("There are no active connections.");
				acceptPending();
			}
			//Broadcast
			for(int i=0;i<connections.size();) {
				Connection endpoint=(Connection) connections.get(i);
				try {
					writeFully(endpoint.channel, buffer);
					i++;
				}
				catch(IOException e) {
					closeConnection(endpoint);
					if(connections.isEmpty()) throw e;
				}
				finally {
					// rewind resets the position to 0, so every peer gets the buffer from its
					// start.
					buffer.rewind();
				}
			}
		}
	}
	
	/**
	 * Repeats write until the buffer is drained; on a non-blocking channel a write can move 0
	 * bytes, and the loop then simply retries.
	 */
	private int writeFully(SocketChannel channel, ByteBuffer buffer) throws IOException {
		//TODO: Select writing?
		int written=0;
		while(buffer.hasRemaining()) {
			written+=channel.write(buffer);
		}
		return written;
	}
	
	@Override
	protected void tuneSocket(NetworkChannel socket) throws IOException {
		// Any NetworkChannel that is not a SocketChannel fails this cast.
		configureChannel((SocketChannel) socket);
	}
}
