/*
 * Rewrites stop-adapter and is-connected calls whose first argument is bound to this handler's own
 * session. A stop call is replaced by a list: the builder's incrementState expression for 32, then
 * a bitwise AND of the timer with zero. The builder is also marked as started. An is-connected
 * call becomes the builder's keepalive read. Other calls are left as they are.
 */
package session;

import expr.FunctionCall;
import expr.ListExpr2;
import expr.PhantomNode;

class AdapterStateHandler extends LocalRewriter {
  final SessionBuilder context3;
  final EstablishmentHandler owner;
  
  AdapterStateHandler(EstablishmentHandler owner, SessionBuilder ctx) {
    super(ctx.exprBuilder);
    this.owner = owner;
    this.context3 = ctx;
  }
 
  @Override
  protected ChangeTracker2 prepare() {
    return new ChangeTracker2();
  }
  
  @Override
  public boolean rewriteWith(FunctionCall invocation, ChangeTracker2 c) {
    switch (invocation.getFunction()) {
    case STOP_ADAPTER: {
      // This is an identity comparison, so only a phantom node bound to this exact session object
      // is rewritten. The cast requires argument 0 to be a PhantomNode.
      if (((PhantomNode)invocation.getArg(0)).getSession() == context3.session) {
        ListExpr2 ln = new ListExpr2();
        ln.add(context3.incrementState(EstablishmentHandler.valueThirtyTwo));
        ln.add(builder.bitAnd(context3.timer, 0L));
        c.replaceTop(ln);
        context3.started = true;
      }
      break;
    }
    case IS_CONNECTED: {
      if (((PhantomNode)invocation.getArg(0)).getSession() == context3.session) {
        c.replaceTop(context3.readKeepalive());
      }
      break;
    }
    default: break;
    }
    // Returns false for every call, whether or not the top was replaced.
    return false;
  }
}
