package session;

import app.diagnostics.MessageReporter;
import app.parse.Span;
import app.workflow.BodyNode;
import app.workflow.EndNode;
import app.workflow.FailureException;
import app.workflow.FlowElement;
import app.workflow.FlowHost;
import app.workflow.LinkedFlowNode;
import app.workflow.Module;
import app.workflow.PredicateNode;
import app.workflow.RewriteException;
import app.workflow.ScalarVariable;
import app.workflow.TerminalNode;
import app.workflow.ValueSource;
import app.workflow.Visitable;
import codegen.CompilerContext;
import compiler.SocketKeys;
import expr.Expression;
import expr.ExpressionBuilder;
import expr.LongLiteral;
import expr.StringValue;
import expr.VariableExpr;
import fix.dictionary.DictionaryView;
import fix.dictionary.UnknownFieldException;
import pairs.Config;
import session2.FixSession;
import session2.Session;
import settings.FieldEntry;
import types.DataType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The state of one FIX session while its handlers are built: the session
 * variables the handlers read and update, and the factories of their nodes.
 */
class SessionContext extends SocketContext {
  final CompilerContext compilerContext;
  final Session session;
  final FlowHost host;
  /** the expression factory, under the names the handlers use */
  final ExpressionBuilder expressions;
  final ExpressionBuilder exprUtil;
  final ExpressionBuilder rewriteContext;
  final MessageReporter diagnostics;
  final DictionaryView dictionary;
  final Config sessionSettings;
  /** the lengths of the configured header fields' values in incoming messages, by name */
  final Map<String, Integer> fieldLengths = new HashMap<>();
  final LengthFieldPairs sequenceTracker;
  final Set<ValueSource> pendingMessages = new HashSet<>();
  final Set<Module> pendingOutputs = new HashSet<>();
  final DataType seqNumType = DataType.INT64_TYPE;
  final StringValue timestampFormat;
  /** where the node that checks the sequence of a Logon goes, if it is wanted */
  AtomicReference<TerminalNode> sequenceCheckHook;
  /** set when a STOP_ADAPTER call for this session was rewritten */
  boolean changed;

  // session variables
  final VariableExpr state;
  final VariableExpr flags;
  /** the MsgSeqNum expected next from the counterparty */
  final VariableExpr msgSeqNum;
  final VariableExpr expectedSeqNum;
  final VariableExpr heartBtInt;
  /** the MsgSeqNum of the next message sent */
  final VariableExpr nextOutgoingSeqNum;
  final VariableExpr seqNumCounter;
  final VariableExpr sequence;
  final VariableExpr resendBeginSeqNum;
  final VariableExpr resendEndSeqNum;
  final VariableExpr resendChunkEnd;
  final VariableExpr beginSeqNo;
  final VariableExpr endSeqNo;
  final VariableExpr resendLimit;
  /** the heartbeat interval and the receive timeout, in nanoseconds */
  final VariableExpr heartbeatInterval;
  final VariableExpr receiveTimeout;
  final VariableExpr logonTime;
  final VariableExpr lastReceived;
  final VariableExpr lastSent;
  final ScalarVariable timer;

  SessionContext(FixSession session, FlowHost host, CompilerContext context) throws RewriteException, UnknownFieldException {
    super(session, host, context);
    this.compilerContext = context;
    this.session = session;
    this.host = host;
    this.expressions = factory;
    this.exprUtil = factory;
    this.rewriteContext = factory;
    this.diagnostics = symbols;
    this.dictionary = session.getFieldRegistry();
    this.sessionSettings = session.getDictionary();
    this.sequenceTracker = new LengthFieldPairs(session);
    // an incoming message carries the counterpart's value (e.g. our TargetCompID as its SenderCompID)
    for (FieldEntry field : sessionSettings.getFields().getItems()) {
      StringValue expected = sequenceTracker.getCounterpart(field.getKey().getName());
      fieldLengths.put(field.getKey().getName(), (expected != null ? expected.getText() : field.getValue().toString()).length());
    }
    this.timestampFormat = qualify(dictionary.getFieldByName("SendingTime").format());

    state = variable("$state", type, SessionMessageProcessor.LOGGED_OUT_STATE);
    flags = variable("$flags", type, factory.zero(type));
    msgSeqNum = variable("$msgSeqNum", seqNumType, factory.one(seqNumType));
    expectedSeqNum = msgSeqNum;
    heartBtInt = msgSeqNum;
    nextOutgoingSeqNum = variable("$nextOutgoingSeqNum", seqNumType, factory.one(seqNumType));
    seqNumCounter = nextOutgoingSeqNum;
    sequence = nextOutgoingSeqNum;
    resendBeginSeqNum = variable("$resendBeginSeqNum", seqNumType, factory.zero(seqNumType));
    resendEndSeqNum = variable("$resendEndSeqNum", seqNumType, factory.zero(seqNumType));
    resendChunkEnd = variable("$resendChunkEnd", seqNumType, factory.zero(seqNumType));
    beginSeqNo = variable("$beginSeqNo", seqNumType, factory.zero(seqNumType));
    endSeqNo = variable("$endSeqNo", seqNumType, factory.zero(seqNumType));
    resendLimit = variable("$resendLimit", seqNumType, factory.zero(seqNumType));
    heartbeatInterval = variable("$heartbeatInterval", DataType.INT64_TYPE, factory.zero(DataType.INT64_TYPE));
    receiveTimeout = variable("$receiveTimeout", DataType.INT64_TYPE, factory.zero(DataType.INT64_TYPE));
    logonTime = variable("$logonTime", DataType.TIMESTAMP_TYPE, factory.zero(DataType.TIMESTAMP_TYPE));
    lastReceived = variable("$lastReceived", DataType.TIMESTAMP_TYPE, factory.zero(DataType.TIMESTAMP_TYPE));
    lastSent = variable("$lastSent", DataType.TIMESTAMP_TYPE, factory.zero(DataType.TIMESTAMP_TYPE));
    try {
      timer = host.findSection(SocketKeys.prefixedKey(session, "$timer"));
    } catch (FailureException e) {
      throw new RewriteException(e.getMessage());
    }
  }

  private VariableExpr variable(String name, DataType type, Expression initial) throws RewriteException {
    return factory.eventRef(host.declare(SocketKeys.prefixedKey(session, name), type, initial));
  }

  String nodeName(StringValue msgType, String suffix) {
    return SocketKeys.prefixedKey(session, "$" + msgType.getText() + (suffix != null ? suffix : ""));
  }

  // the nodes of the handlers

  /** The source the session's messages of the type arrive at. */
  ValueSource declareMessage(StringValue msgType) throws FailureException {
    ValueSource message = host.getNodeType(nodeName(msgType, "$in"));
    message.setSourceRef(session);
    return message;
  }

  TerminalNode newTerminalNode(StringValue msgType, String suffix) throws FailureException {
    return host.createTerminal(nodeName(msgType, suffix), null);
  }

  TerminalNode createTerminal(String name, String suffix) throws FailureException {
    return host.createTerminal(SocketKeys.prefixedKey(session, (name != null ? name : "") + suffix), null);
  }

  EndNode newEndNode(StringValue msgType, String suffix, boolean outgoing) throws FailureException {
    return host.createFlowNode(nodeName(msgType, suffix), null, null);
  }

  BodyNode newBodyNode(StringValue msgType, String suffix, boolean outgoing) throws FailureException {
    return host.createLoopNode(nodeName(msgType, suffix), null, null);
  }

  PredicateNode newPredicate() {
    return host.createFilter();
  }

  /** Feeds the node from the source. */
  void connect(FlowElement source, LinkedFlowNode node) {
    node.addInput(source);
  }

  /** The node sends its message on the session. */
  void connect(LinkedFlowNode node) {
    register(node);
  }

  void register(Visitable node) {
    compilerContext.register(node);
  }

  // messages

  MessageBuilder addHeader(Expression msgType) throws UnknownFieldException {
    return addHeader(msgType, nextOutgoingSeqNum, true);
  }

  MessageBuilder addHeader(Expression msgType, Expression msgSeqNum, boolean withSendingTime) throws UnknownFieldException {
    MessageBuilder builder = new MessageBuilder(this, withSendingTime);
    builder.addHeader(sessionSettings, msgType, msgSeqNum, sequenceTracker);
    return builder;
  }

  /** A timestamp format as a value. */
  StringValue qualify(String format) {
    return StringValue.of(format);
  }

  /** The type of a timestamp's text in the format of SendingTime. */
  DataType timestampType() {
    return types.StringType.withLength(timestampFormat.getLength());
  }

  /** The current time as text in the format of SendingTime. */
  Expression currentTime() {
    return factory.convert(factory.now(), timestampType(), false, timestampFormat);
  }

  // statements and conditions on the session variables

  Expression isInState(LongLiteral sessionState) {
    return factory.equal(state, sessionState);
  }

  Expression setState(LongLiteral sessionState) {
    return factory.assign(state, sessionState);
  }

  /** Toggles the state bits: between the two states of {@code either(a, b)}. */
  Expression transition(Expression states) {
    return factory.assign(state, factory.bitXor(state, states, Span.NONE));
  }

  Expression isLoggedOn() {
    return isInState(SessionMessageProcessor.LOGGED_ON_STATE);
  }

  Expression activeCondition() {
    return isLoggedOn();
  }

  Expression isConnected() {
    return isLoggedOn();
  }

  Expression hasFlag(LongLiteral flag) {
    return factory.notEqual(factory.bitAnd(flags, flag), factory.zero(type));
  }

  Expression setFlag(LongLiteral flag) {
    return factory.assign(flags, factory.bitOr(flags, flag));
  }

  /** Counts the received message: the next one expected has the following MsgSeqNum. */
  Expression expectedSeqNumRef() {
    return factory.assign(msgSeqNum, factory.add(msgSeqNum, factory.one(seqNumType)));
  }

  Expression heartbeatDue(Expression now) {
    return factory.greaterEqual(factory.subtract(now, lastSent), heartbeatInterval);
  }

  Expression testRequestDue(Expression now) {
    return factory.greaterEqual(factory.subtract(now, lastReceived), heartbeatInterval);
  }

  Expression receiveTimedOut(Expression now) {
    return factory.greaterEqual(factory.subtract(now, lastReceived), receiveTimeout);
  }

  /** Restarts the heartbeat interval: a message is being sent. */
  Expression createReset() {
    return factory.assign(lastSent, factory.now());
  }

  /** Before an application message is sent. */
  Expression beginOutput() {
    return createReset();
  }

  /** After an application message is sent: the next one has the following MsgSeqNum. */
  Expression endOutput() {
    return factory.assign(nextOutgoingSeqNum, factory.add(nextOutgoingSeqNum, factory.one(seqNumType)));
  }

  /** Logs the message being rejected. */
  Expression captureMessage() {
    return factory.logDebug(session.name() + ": rejected message");
  }
}
