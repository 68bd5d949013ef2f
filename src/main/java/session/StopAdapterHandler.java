/*
 * Rewrite rule for session-control calls aimed at one session: IS_CONNECTED becomes that session's
 * connection-state expression, and STOP_ADAPTER becomes a list that sets flag 32 and resets the
 * sequence counter to zero, marking the context changed. Calls for other sessions or functions are
 * left as they are.
 */
package session;

import expr.FunctionCall;
import expr.ListExpr2;
import expr.LongLiteral;
import expr.PhantomNode;

class StopAdapterHandler extends LocalRewriter<ChangeTracker2> {
	final SessionContext handlerMessage;
	final SessionMessageProcessor stopAdapterState;

	StopAdapterHandler(SessionMessageProcessor stopAdapterState,
			SessionContext handlerMessage) {
		super(handlerMessage.rewriteContext);
		this.stopAdapterState = stopAdapterState;
		this.handlerMessage = handlerMessage;
	}

	@Override
	protected ChangeTracker2 prepare() {
		return new ChangeTracker2();
	}

	@Override
	public boolean rewriteWith(FunctionCall call, ChangeTracker2 tracker) {
		switch (call.getFunction()) {
			case IS_CONNECTED:
				if (((PhantomNode)call.getArg(0)).getSession() == handlerMessage.session) {
					tracker.replaceTop(handlerMessage.isConnected());
				}
				break;
			case STOP_ADAPTER:
				if (((PhantomNode)call.getArg(0)).getSession() == handlerMessage.session) {
					ListExpr2 logoutMsg = new ListExpr2();
					logoutMsg.add(handlerMessage.setFlag(SessionMessageProcessor.longFlag32));
					logoutMsg.add(builder.assign(handlerMessage.seqNumCounter, LongLiteral.of(0L)));
					tracker.replaceTop(logoutMsg);
					handlerMessage.changed = true;
				}
				break;
		}
		return false;
	}
}
