/*
 * Answers an incoming TestRequest with a Heartbeat that echoes its TestReqID. The header is built
 * through owner with the heartbeat type, the received TestReqID column is added, and the body is
 * attached to the end node. The expected-sequence reference is then appended and the node is
 * registered with owner. The TestReqID column is sized by the session's testReqIdLength.
 */
package session;

import expr.ColumnAccess;
import expr.Expression;
import fix.dictionary.UnknownFieldException;
import app.workflow.EndNode;
import app.workflow.FailureException;
import app.workflow.LinkedFlowNode;
import app.workflow.LoopValue;
import session2.FixSession;

class TestRequestHandler extends AbstractRequestState {
  final ColumnAccess testReqId;

  final SessionMessageProcessor processor;

  TestRequestHandler(SessionMessageProcessor processor, SessionContext context) throws FailureException {
    super(processor, SessionMessageProcessor.TEST_REQUEST_MSG_TYPE, context);
    this.processor = processor;
    LoopValue testReqIdValue = sessionMessage.addField("TestReqID", processor.typeForIndex(((FixSession) owner.session).testReqIdLength()));
    testReqId = ExprUtil.column(testReqIdValue, true);
  }

  void sendTestRequest(EndNode node) throws UnknownFieldException {
    // Header first, then TestReqID, then addBody, so the tag order follows the order of these
    // calls.
    MessageBuilder builder = owner.addHeader((Expression) SessionMessageProcessor.HEARTBEAT_MSG_TYPE);
    builder.addNamedField("TestReqID", testReqId);
    addBody(builder, node);
    node.body().add(owner.expectedSeqNumRef());
    owner.register(node);
  }

  @Override
  void processMessage(LinkedFlowNode node) throws UnknownFieldException {
    sendTestRequest((EndNode) node);
  }
}
