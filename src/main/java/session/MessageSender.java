package session;

import app.workflow.FailureException;
import app.workflow.Visitable;
import app.workflow.LinkedFlowNode;
import expr.ExpressionBuilder;
import expr.NodeSequence;
import expr.StringValue;
import expr.Value;
import fix.dictionary.UnknownFieldException;

/**
 * Base of the FIX session message handlers: builds the nodes that handle one
 * kind of session message and sends the replies.
 */
abstract class MessageSender {
  final SessionContext context;
  /** the handlers reach the context and the expression factory under these names too */
  final SessionContext generator;
  final ExpressionBuilder exprs;
  final ExpressionBuilder expressions;
  final ExpressionBuilder ExprUtil;
  /** MsgSeqNum 0: in a ResendRequest, "up to the last message" */
  final Value zeroSeqNum;

  MessageSender(SessionContext context) {
    this.context = context;
    this.generator = context;
    this.exprs = context.expressions;
    this.expressions = exprs;
    this.ExprUtil = exprs;
    this.zeroSeqNum = exprs.zero(context.seqNumType);
  }

  /** Builds the handler nodes and returns the one to add to the program. */
  abstract Visitable createMessage() throws FailureException, UnknownFieldException;

  void addBody(MessageBuilder builder, LinkedFlowNode node) throws UnknownFieldException {
    addBody(builder, node, node.body());
  }

  /** Completes the message in the node's statements and sends it on the session. */
  void addBody(MessageBuilder builder, LinkedFlowNode node, NodeSequence body) throws UnknownFieldException {
    builder.addBody(node, body);
    context.connect(node);
  }

  /** Sends a Logout, with the text if there is one. */
  void sendMessage(LinkedFlowNode node, NodeSequence body, StringValue text, SessionStatusHolder status)
      throws UnknownFieldException {
    MessageBuilder logout = context.addHeader(SessionMessageProcessor.LOGOUT_MSG_TYPE);
    if (text != null)
      logout.addNamedField("Text", text);
    addBody(logout, node, body);
    body.add(context.setState(SessionMessageProcessor.LOGOUT_SENT_STATE));
    if (status != null)
      body.add(status.update);
  }

  /** Logs the text, prefixed with the session's name. */
  void addLog(String text, NodeSequence body) {
    body.add(exprs.logError(context.session.name() + ": " + text));
  }
}
