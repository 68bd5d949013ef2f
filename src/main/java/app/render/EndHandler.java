/*
 * Listener for a resolved reference that sets the connection's end element, or its end name when
 * only text is given.
 */
package app.render;

import app.workflow.Connection;
import app.workflow.FlowElement;

class EndHandler implements Listener {

	final Connection target;
	
	final TransactionAction owner;

	EndHandler(TransactionAction owner, Connection target) {
		this.owner = owner;
		this.target = target;
	}
	
	@Override
	public void onValue(FlowElement sh) {
		target.setEnd(sh);
	}

	@Override
	public void onText(String text) {
		target.setEndName(text);
	}

}
