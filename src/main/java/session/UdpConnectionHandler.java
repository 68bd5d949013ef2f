/*
 * Handler for UDP sockets whose connect adds nothing to the flow.
 */
package session;

class UdpConnectionHandler extends ConnectionHandler {
    public UdpConnectionHandler(SocketContext context) {
        super();
    }

    @Override
    void connect() {

    }
}
