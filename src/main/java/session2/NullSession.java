/*
 * Session with PCIE encoding and no configuration: endpoint, config and both extra stores read as
 * null, and both role queries are false. Setting the sender or target store throws
 * UnsupportedOperationException. The base store, sinks and id still work.
 */
package session2;

import app.workflow.SourceNode;

public class NullSession extends AbstractSession {

	public NullSession(String name) {
		super(name, EncodingType.PCIE);
	}

	@Override
	public SourceNode getSenderStore() {
		return null;
	}

	@Override
	public Endpoint getEndpoint() {
		return null;
	}

	@Override
	public SourceNode getTargetStore() {
		return null;
	}

	@Override
	public SessionConfig getConfig() {
		return null;
	}

	@Override
	public boolean isAcceptor() {
		return false;
	}

	@Override
	public boolean isInitiator() {
		return false;
	}

	@Override
	public void setSenderStore(SourceNode store) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setTargetStore(SourceNode store) {
		throw new UnsupportedOperationException();
	}

}
