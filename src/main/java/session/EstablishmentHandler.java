/*
 * Builds the session-layer flow for a TWIME session inside a workflow graph. handleSession wraps
 * the session, graph and compiler context in one SessionBuilder that every later step shares. It
 * then rewrites adapter-state calls, turns each event-sink module into an encoder node, registers
 * message and sequence-number listeners, and finally hands the builder to the base dispatcher.
 * Workflow and member-lookup exceptions are treated as impossible and only asserted.
 */
package session;

import app.workflow.ElementList;
import app.workflow.EndNode;
import app.workflow.ExecutionException;
import app.workflow.FailureException;
import app.workflow.FieldReferenceException;
import app.workflow.FlowElement;
import app.workflow.FlowHost;
import app.workflow.ListableFlow;
import app.workflow.Module;
import app.workflow.Visitable;
import app.workflow.ValueSource;
import app.workflow.WorkflowException;
import codegen.CompilerContext;
import expr.CharLiteral;
import expr.ColumnAccess;
import expr.LongLiteral;
import expr.NumericConstant;
import expr.StringValue;
import expr.Symbol;
import expr.Value;
import fix.dictionary.model.FieldContainer;
import fix.dictionary.model.FieldOccurrence;
import fix.dictionary.model.FieldValue;
import fix.dictionary.model.MessageSpec;
import fix.dictionary.model.UnknownMemberException;
import session2.Session;
import session2.TwimeSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The base ProtocolDispatcher receives the session and builder only after this class has added its
 * listeners, outputs and messages.
 */
public class EstablishmentHandler extends ProtocolDispatcher {
  
  static final LongLiteral valueOne = LongLiteral.of(1L);

  static final LongLiteral valueTwo = LongLiteral.of(2L);
  
  static final LongLiteral valueFour = LongLiteral.of(4L);
  
  static final LongLiteral valueEight = LongLiteral.of(8L);
  
  private static final LongLiteral valueSixteen = LongLiteral.of(16L);
  
  static final LongLiteral valueThirtyTwo = LongLiteral.of(32L);
  
  private static final LongLiteral ticksPerSecond = LongLiteral.of(10000000L);
  
  /**
   * Eight NUL characters; the constructor asserts this length equals the type factory's block
   * size.
   */
  static final StringValue zeroPad = StringValue.of("\0\0\0\0\0\0\0\0");

  private static String messageName(TwimeSession session) {
    return session.getName();
  }

  /** the context, as the TWIME handlers name it */
  private final CompilerContext context2;

  EstablishmentHandler(CompilerContext context) {
    super(context);
    context2 = context;
    // Checked only when assertions are enabled.
    assert zeroPad.getLength() == context.getTypeFactory().blockSize();
  }
  
  /**
   * The steps run in a fixed order and share builder b; with assertions disabled, an exception
   * from any step is dropped silently and the later steps, including dispatch, are skipped.
   */
  public void handleSession(TwimeSession s, FlowHost graph) {
    try {
      final SessionBuilder b = new SessionBuilder(s, graph, context2);
      attachListeners(b);
      addOutputs(b);
      addMessages(b);
      super.dispatch(s, b);
    } catch (WorkflowException ex) {
      assert false : ex;
    } catch (UnknownMemberException ex) {
      assert false : ex;
    }
  }

  /**
   * Rewrites STOP_ADAPTER and IS_CONNECTED calls that refer to this session.
   */
  private void attachListeners(SessionBuilder context) {
    // The local rule is given both this handler and the builder, and the rewrite walks the
    // builder's host graph.
    RewriteDriver driver = new RewriteDriver(context2);
    driver.addLocalRule(new AdapterStateHandler(this, context));
    driver.rewriteQuery(context.host);
  }
  
  private void addMessages(SessionBuilder context) throws FailureException, ExecutionException, UnknownMemberException {
    SessionMessage[] messages = null;
    // Only the initiator branch creates message builders.
    if (context.session.isInitiator()) {
      SessionMessage[] initMessages = new SessionMessage[] {
          new EstablishMessage(context),
          new EstablishmentAckMessage(context),
          new EstablishmentRejectMessage(context),
          new SequenceMessage(context),
          new TerminateState(context),
          new StopAdapterState(context),
      };
      messages = initMessages;
    } else {
      assert false;
    }
      
    // A message whose buildMessage returns null registers no listener.
    for (SessionMessage msg : messages) {
      Visitable built = msg.buildMessage();
      if (built != null)
        context2.registerListener(built);
    }
    if (!context.session.getMessageSinks().isEmpty()) {
      // Iterates over a copy, so the loop is unaffected if the session's sink list changes while
      // listeners are registered.
      for (ValueSource source : new ArrayList<ValueSource>(context.session.getMessageSinks())) {
        // Sources already held as pending inputs get no tracker here.
        if (context.pendingInputs.contains(source))
          continue;
        // A source type that is null or has a blank name is reported as a missing filter and gets
        // no tracker.
        if (source.getSourceType() == null || source.getSourceType().getName().trim().isEmpty())
          context2.getDiagnostics().reportMissingFilter(source.getName(), source.getSpan());
        else {
          // Sequence-number trackers are added only for negotiated sessions.
          if (context.session.isNegotiated()) {
            SeqNoTrackerState n = new SeqNoTrackerState(source, context);
            context2.registerListener((Visitable) n.buildSeqNoTracker());
          }
        }
      }
    }
  }
  
  private void addOutputs(SessionBuilder context) throws FailureException, ExecutionException {
    List<Module> outputs = context.session.getEventSinks();
    if (!outputs.isEmpty()) {
      for (Module output : outputs) {
        assert !context.pendingCalls.contains(output);
        FlowElement f = output.getElement();
        // Listable flows and, below, elements whose name matches no message in the codec are left
        // unchanged.
        if (f instanceof ListableFlow) {
          continue;
        }
        MessageSpec messageTable = context.session.getCodec().findMessage(output.getElementName());
        if (messageTable == null)
          continue;
        // For an element named Orders, this creates node Orders$output as a child of that element;
        // byteCollection later receives the encoded data.
        EndNode completionHandler = context.host.createFlowNode(f.getName() + "$output", null, null);
        completionHandler.setParentNode(f);
        ElementList byteCollection = new ElementList();
        completionHandler.setElements(byteCollection);
        // The first pass only reports columns that are not fields of the message; it does not stop
        // the encoding.
        for (Symbol s : (List<Symbol>) f.getColumns()) {
          try {
            messageTable.findField(s.getName());
          } catch (UnknownMemberException ex) {
            context2.getDiagnostics().reportUnknownSchemaField(s.getName(), context.session.getUri(), s.getSpan());
          }
        }
        BodyEncoder codec = context.createInputPort(messageTable);
        // Each message field is bound to the element parameter of the same name.
        for (FieldContainer m : messageTable) {
          try {
            Symbol s = f.findParameter(m.getName());
            ColumnAccess argAssign = context.exprBuilder.ref(s, true);
            codec.addField(m.getName(), argAssign);
          } catch (FieldReferenceException ex) {
            // A missing optional field encodes its schema default when it is a FieldOccurrence and
            // is skipped otherwise; a missing required field is reported.
            if (m.isOptional()) {
              Value constant = null;
              if (m instanceof FieldOccurrence) {
                FieldOccurrence fo = (FieldOccurrence) m;
                FieldValue fm = fo.getMember().getDefaultValue();
                if (fm == null) {
                  assert false;
                  continue;
                }
                switch (fm.getType()) {
                // Masking keeps the unsigned value, so a stored -1 becomes 255.
                case UINT08:
                  constant = LongLiteral.of(fm.getNumber().shortValue() & 255);
                  break;
                case INT08:
                  constant = LongLiteral.of(fm.getNumber().byteValue());
                  break;
                case INT16:
                  constant = LongLiteral.of(fm.getNumber().shortValue());
                  break;
                case UINT16:
                  // A stored -1 becomes 65535.
                  constant = LongLiteral.of(fm.getNumber().intValue() & 0xffff);
                  break;
                case UINT32:
                  constant = LongLiteral.of(fm.getNumber().longValue() & 0xffffffffffffffffL);
                  break;
                case INT32:
                  constant = LongLiteral.of(fm.getNumber().intValue());
                  break;
                case UINT64:
                  constant = LongLiteral.of(fm.getNumber().longValue());
                  break;
                case INT64:
                  constant = LongLiteral.of(fm.getNumber().longValue());
                  break;
                case CHAR:
                  // The byte is sign-extended, so a byte of -1 becomes the character 0xFFFF.
                  constant = CharLiteral.of((char) fm.getNumber().byteValue());
                  break;
                case FLOAT:
                  // Float defaults carry an explicit 32-bit type, while doubles use the default
                  // overload.
                  constant = NumericConstant.of(fm.getNumber().floatValue(), types.DataType.FLOAT32_TYPE);
                  break;
                case DOUBLE:
                  constant = NumericConstant.of(fm.getNumber().doubleValue());
                  break;
                default:
                  break;
                }
                assert constant != null;
                codec.encodeValue(m, constant);
              }
              continue;
            }
            context2.getDiagnostics().reportUnknownField(f.getName(), m.getName(), f.getSpan());
          } catch (UnknownMemberException ex) {
            assert false : ex;
          }
        }
        // The encoded data is written into the new node before that node replaces the sink's child
        // with the element's name, so the sink then points at the encoder node.
        codec.writeData(completionHandler, byteCollection);
        output.replaceChild(f.getName(), completionHandler);
      }
    }
  }
  
  @Override
  public void handleSocket(Session s, FlowHost graph) {
    // A session that is not a TwimeSession throws ClassCastException here.
    TwimeSession ses = (TwimeSession)s;
    handleSession(ses, graph);
  }
}
