package app.render;

import app.workflow.SourceNode;
import session2.Session;

// Passes whichever nodes are set to the session
class Targets {
	SourceNode openNode;
	SourceNode closeNode;
	SourceNode valueNode;

	void accept(Session session) {
		if (openNode != null)
			session.setOpenNode(openNode);
		if (closeNode != null)
			session.setCloseNode(closeNode);
		if (valueNode != null)
			session.setValueNode(valueNode);
	}
}
