/*
 * Base for each session message. It holds the session builder and that builder's expression
 * builder, and subclasses supply buildMessage; a null result is not registered.
 */
package session;

import app.workflow.ExecutionException;
import app.workflow.FailureException;
import app.workflow.Visitable;
import expr.ExpressionBuilder;
import fix.dictionary.model.UnknownMemberException;

abstract class SessionMessage {
  final ExpressionBuilder adapter;
  final SessionBuilder context;
  
  SessionMessage(SessionBuilder ctx) {
    context = ctx;
    adapter = ctx.exprBuilder;
  }
  
  abstract Visitable buildMessage() throws FailureException, ExecutionException, UnknownMemberException;
}
