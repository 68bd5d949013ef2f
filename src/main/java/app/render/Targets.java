package app.render;

import app.workflow.SourceNode;
import session2.Session;

// Passes whichever nodes are set to the session
class Targets {
	SourceNode openNode;
	SourceNode closeNode;
	SourceNode valueNode;

	/** The names of the nodes, as the adapter's callbacks give them */
	String openName;
	String closeName;
	String valueName;

	/**
	 * Unset nodes are skipped, so the matching session setter is not called.
	 */
	void accept(Session session) {
		if (openNode != null)
			session.setTargetStore(openNode);
		if (closeNode != null)
			session.setSenderStore(closeNode);
		if (valueNode != null)
			session.setStore(valueNode);
	}
}
