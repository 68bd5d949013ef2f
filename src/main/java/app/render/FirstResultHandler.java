/*
 * Listener that stores a resolved reference as the extended node's first element. A text result is
 * not expected here and fails the assertion when assertions are enabled.
 */
package app.render;

import app.workflow.ExtendedNode;
import app.workflow.FlowElement;

class FirstResultHandler implements Listener {

	final PairedAction owner;
	
	final ExtendedNode target;
	
	FirstResultHandler(PairedAction owner, ExtendedNode target) {
		this.owner = owner;
		this.target = target;
	}

	@Override
	public void onValue(FlowElement sh) {
		target.setFirst(sh);
	}

	@Override
	public void onText(String text) {
		assert false;		
	}

}
