/*
 * Runs the server's accept loop on its own thread, after waking the caller waiting on the lock.
 */
package app.net;

class AcceptorThread extends Thread {

	final Object lock;
	final SelectorServer server;
	
	AcceptorThread(SelectorServer server, String name, Object lock) {
		super(name);
		this.server=server;
		this.lock=lock;
	}
	
	@Override
	public void run() {
		synchronized(lock) {lock.notify();}
		server.acceptLoop();
	}
}
