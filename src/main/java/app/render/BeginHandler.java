/*
 * Listener for a resolved reference that sets the connection's begin element, or its begin name
 * when only text is given.
 */
package app.render;

import app.workflow.Connection;
import app.workflow.FlowElement;

class BeginHandler implements Listener {

	final Connection target;
	
	final TransactionAction owner;

	BeginHandler(TransactionAction owner, Connection target) {
		this.owner = owner;
		this.target = target;
	}

	@Override
	public void onValue(FlowElement sh) {
		target.setBegin(sh);
	}

	@Override
	public void onText(String text) {
		target.setBeginName(text);
	}

}
