package session;

import app.workflow.EndNode;
import app.workflow.ElementList;
import app.workflow.FailureException;
import app.workflow.FlowHost;
import app.workflow.Module;
import app.workflow.RewriteException;
import app.workflow.ValueSource;
import codegen.CompilerContext;
import codegen.TypeFactory;
import compiler.SocketKeys;
import expr.Expression;
import expr.ExpressionBuilder;
import expr.LongLiteral;
import expr.NodeSequence;
import expr.VariableExpr;
import fix.dictionary.model.ArrayField;
import fix.dictionary.model.FieldContainer;
import fix.dictionary.model.FieldOccurrence;
import fix.dictionary.model.MessageSpec;
import fix.dictionary.model.TemplateSet;
import session2.TwimeSession;
import types.ArrayType;
import types.DataType;

import java.util.HashSet;
import java.util.Set;

/**
 * The state of one TWIME session while its handlers are built.
 */
class SessionBuilder extends SocketContext {
  final CompilerContext compilerContext;
  final TwimeSession session;
  final FlowHost host;
  final ExpressionBuilder exprBuilder;
  final TypeFactory typeFactory;
  /** the type of the words messages are encoded in */
  final DataType elementType;
  final TemplateSet layout;
  final Set<ValueSource> pendingInputs = new HashSet<>();
  final Set<Module> pendingCalls = new HashSet<>();
  /** the handler that sends Establish once the connection is open */
  final EndNode connectHandler;
  /** the handler of EstablishmentAck, told to the connect callback */
  final ConnectCallback connectCallback = new ConnectCallback();
  /** the session's state bits, set by {@link #incrementState} */
  final VariableExpr state;
  final VariableExpr keepaliveVar;
  final VariableExpr seqNoVar;
  final VariableExpr timer;
  /** set when a STOP_ADAPTER call for this session was rewritten */
  boolean started;

  /** Where the handler of EstablishmentAck is recorded. */
  static class ConnectCallback {
    private EndNode endNode;

    EndNode getEndNode() {
      return endNode;
    }

    void setEndNode(EndNode endNode) {
      this.endNode = endNode;
    }
  }

  SessionBuilder(TwimeSession session, FlowHost host, CompilerContext context) throws RewriteException, FailureException {
    super(session, host, context);
    this.compilerContext = context;
    this.session = session;
    this.host = host;
    this.exprBuilder = factory;
    this.typeFactory = context.getTypeFactory();
    this.elementType = typeFactory.getWordType();
    this.layout = session.getCodec();
    this.state = variable("$state", type);
    this.keepaliveVar = variable("$keepalive", DataType.TIMESTAMP_TYPE);
    this.seqNoVar = variable("$nextSeqNo", DataType.INT64_TYPE);
    this.timer = variable("$timer", DataType.TIMESTAMP_TYPE);
    this.connectHandler = createHandler("connect");
    connectHandler.setElements(new ElementList());
    // fed by the session's connect callback, which the TCP handler feeds once the connection is open
    if (session.getTargetStore() == null)
      session.setTargetStore(host.createSource(SocketKeys.prefixedKey(session, "$opened")));
    connectHandler.addInput(session.getTargetStore());
  }

  private VariableExpr variable(String name, DataType type) throws RewriteException {
    return factory.eventRef(host.declare(SocketKeys.prefixedKey(session, name), type, factory.zero(type)));
  }

  /** The source the session's messages of the template arrive at. */
  ValueSource createInputChannel(String name) throws FailureException {
    ValueSource channel = host.getNodeType(SocketKeys.prefixedKey(session, "$" + name));
    channel.setSourceRef(session);
    return channel;
  }

  EndNode createHandler(String name) throws FailureException {
    return host.createFlowNode(SocketKeys.prefixedKey(session, "$" + name + "$handler"), null, null);
  }

  BodyEncoder createInputPort(MessageSpec message) {
    return new BodyEncoder(this, message);
  }

  BodyEncoder createInputPortByName(String name) {
    return createInputPort(layout.findMessage(name));
  }

  /** Writes the encoded message into the node's statements. */
  void bindPort(BodyEncoder encoder, EndNode node, NodeSequence statements) {
    encoder.writeData(node, statements);
  }

  /** The node sends its message on the session. */
  void addCall(EndNode node) {
    compilerContext.register(node);
  }

  /** The type a field of a template is read as. */
  DataType resolveType(FieldContainer field) {
    if (field instanceof ArrayField)
      return new ArrayType(DataType.CHARACTER_TYPE, ((ArrayField) field).getCount());
    return TypeFactory.intType(((FieldOccurrence) field).getLength());
  }

  /** A variable that holds the field's value. */
  Expression decodeValue(FieldContainer field) {
    return factory.localVariable(resolveType(field), true);
  }

  /** Sets the state bit. */
  Expression incrementState(LongLiteral bit) {
    return factory.assign(state, factory.bitOr(state, bit));
  }

  /** Connected once EstablishmentAck has set the keepalive interval. */
  Expression readKeepalive() {
    return factory.notEqual(keepaliveVar, factory.zero(DataType.TIMESTAMP_TYPE));
  }
}
