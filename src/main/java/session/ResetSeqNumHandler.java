package session;

import app.workflow.FailureException;
import app.workflow.LinkedFlowNode;
import fix.dictionary.UnknownFieldException;

/**
 * Handles a Logon that resets the sequence numbers: both directions start again at 1.
 */
class ResetSeqNumHandler extends AbstractSequenceCheck {

  ResetSeqNumHandler(SessionMessageProcessor processor, SessionContext context) throws FailureException {
    super(processor, context);
  }

  @Override
  void addSessionFields(boolean flag, LinkedFlowNode node) throws UnknownFieldException {
    node.body().add(ExprUtil.assign(owner.nextOutgoingSeqNum, ExprUtil.one(owner.seqNumType)));
    node.body().add(ExprUtil.assign(owner.msgSeqNum, ExprUtil.one(owner.seqNumType)));
    super.addSessionFields(flag, node);
  }
}
