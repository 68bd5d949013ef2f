package session;

import expr.FunctionCall;
import expr.ListExpr2;
import expr.SessionRef;

class StopAdapterHandler extends LocalRewriter<ChangeTracker2> {
	final SessionContext handlerMessage;
	final SessionMessageProcessor stopAdapterState;

	StopAdapterHandler(SessionMessageProcessor stopAdapterState,
			SessionContext handlerMessage) {
		this.stopAdapterState = stopAdapterState;
		this.handlerMessage = handlerMessage;
		super(handlerMessage.rewriteContext);
	}

	@Override
	protected ChangeTracker2 prepare() {
		return new ChangeTracker2();
	}

	@Override
	public boolean rewriteWith(FunctionCall call, ChangeTracker2 tracker) {
		switch (call.getFunction()) {
			case IS_CONNECTED:
				if (((SessionRef)call.getArg(0)).getSession() == handlerMessage.session) {
					tracker.replaceTop(handlerMessage.isConnected());
				}
				break;
			case STOP_ADAPTER:
				if (((SessionRef)call.getArg(0)).getSession() == handlerMessage.session) {
					ListExpr2 logoutMsg = new ListExpr2();
					logoutMsg.add(handlerMessage.setFlag(SessionMessageProcessor.longFlag32));
					logoutMsg.add(exprs.assign(handlerMessage.seqNumCounter, 0L));
					tracker.replaceTop(logoutMsg);
					handlerMessage.changed = true;
				}
				break;
		}
		return false;
	}
}
