package session;

import session2.FixSession;
import session2.Session;

import codegen.CompilerContext;

import app.workflow.ElementList;
import app.workflow.EndNode;
import app.workflow.ExecutionException;
import app.workflow.FailureException;
import app.workflow.FlowElement;
import app.workflow.FlowHost;
import app.workflow.FlowItem;
import app.workflow.Module;
import app.workflow.RewriteException;
import app.workflow.ValueSource;
import app.workflow.WorkflowException;

import expr.ColumnAccess;
import expr.Expression;
import expr.ExpressionBuilder;
import expr.ListExpr;
import expr.NodeSequence;
import expr.LongLiteral;
import expr.Symbol;
import expr.VariableExpr;
import expr.StringValue;

import fix.dictionary.DictionaryException;
import fix.dictionary.FieldDef;
import fix.dictionary.MessageDef;
import fix.dictionary.UnknownFieldException;

import pairs.Config;

import types.CollectionType;
import types.DataType;
import types.TupleType;

import java.util.ArrayList;
import java.util.List;

public class SessionMessageProcessor extends ProtocolDispatcher {

	static final types.DataType intType = types.StringType.withLength(1);
	static final StringValue stringF = StringValue.of("F");
	static final StringValue stringY = StringValue.of("Y");
	static final LongLiteral longOne = LongLiteral.of(1);
	static final StringValue stringA = StringValue.of("A");
	static final StringValue string0 = StringValue.of("0");
	static final StringValue string1 = StringValue.of("1");
	static final StringValue string2 = StringValue.of("2");
	static final StringValue string3 = StringValue.of("3");
	static final StringValue string4 = StringValue.of("4");
	static final StringValue string5 = StringValue.of("5");
	static final StringValue string4Alt = StringValue.of("4");
	static final StringValue string122 = StringValue.of("122");
	private final static StringValue string36 = StringValue.of("36");
	static final StringValue soh = StringValue.of("\u0001");
	static final LongLiteral longFlag1 = LongLiteral.of(1L);
	static final LongLiteral longFlag2 = LongLiteral.of(2L);
	static final LongLiteral longFlag4 = LongLiteral.of(4L);
	static final LongLiteral longFlag8 = LongLiteral.of(8L);
	static final LongLiteral longFlag16 = LongLiteral.of(16L);
	static final LongLiteral longFlag32 = LongLiteral.of(32L);
	static final LongLiteral longFlag10000000 = LongLiteral
			.of(10000000L);

	// the same constants under the names the message handlers use
	static final StringValue HEARTBEAT_MSG_TYPE = string0;
	static final StringValue TEST_REQUEST_MSG_TYPE = string1;
	static final StringValue RESEND_REQUEST_MSG_TYPE = string2;
	static final StringValue LOGOUT_MSG_TYPE = string5;
	static final StringValue LOGON_MSG_TYPE = stringA;
	/** SequenceReset may be resent without PossDupFlag checks */
	static final StringValue POSS_DUP_EXEMPT_MSG_TYPE = string4Alt;
	/** RefTagID of OrigSendingTime */
	static final StringValue ORIG_SENDING_TIME_REJECT_TEXT = string122;
	static final StringValue SOH = soh;
	static final StringValue FLAG_YES = stringY;
	/** subtracted from the heartbeat interval, in nanoseconds */
	static final LongLiteral HEARTBEAT_MARGIN = longFlag10000000;

	// the states of a FIX session
	static final LongLiteral LOGGED_OUT_STATE = LongLiteral.of(0L);
	static final LongLiteral LOGGED_ON_STATE = LongLiteral.of(1L);
	static final LongLiteral LOGOUT_SENT_STATE = LongLiteral.of(2L);
	static final LongLiteral LOGOUT_RECEIVED_STATE = LongLiteral.of(3L);

	private static String sessionKey(FixSession session, Config entry) {
		return session.getName()
				+ "$"
				+ entry.getSource().getName().replaceAll("\\.", "\\$");
	}

	/** the context, as the FIX handlers name it */
	private final CompilerContext program;
	private final ExpressionBuilder exprs;

	public SessionMessageProcessor(CompilerContext ctx) {
		super(ctx);
		program = ctx;
		exprs = factory;
	}

	public void processMessage(FixSession session, FlowHost logonState) {
		try {
			SessionContext handlerMessage = new SessionContext(
					session, logonState, program);
			applyStandardHeader(handlerMessage);
			processGroups(handlerMessage);
			buildHeaderBlocks(handlerMessage);
			super.dispatch(session, handlerMessage);
		} catch (DictionaryException | WorkflowException e) {
			assert false : e;
		}
	}

	private void applyStandardHeader(SessionContext handlerMessage) {
		RewriteDriver standardHeader = new RewriteDriver(program);
		standardHeader
				.addLocalRule(new StopAdapterHandler(this, handlerMessage));
		standardHeader.rewriteQuery(handlerMessage.host);
	}

	private void buildHeaderBlocks(SessionContext handlerMessage)
			throws FailureException, RewriteException,
			UnknownFieldException {
		MessageSender blocks[] = null;
		if (!((FixSession) handlerMessage.session)
				.isResetOnLogon())
			blocks = new MessageSender[] {
					new LogonMessageHandler(this, handlerMessage),
					new LogoutState(this, handlerMessage),
					new LogoutMessageHandler(this, handlerMessage),
					new ResendResponder(this, handlerMessage),
					new TestRequestHandler(this, handlerMessage),
					new SessionMonitor(this, handlerMessage) };
		else
			blocks = new MessageSender[] {
					new ResetSeqNumHandler(this, handlerMessage),
					new LogoutState(this, handlerMessage),
					new LogoutMessageHandler(this, handlerMessage),
					new ResendResponder(this, handlerMessage),
					new TestRequestHandler(this, handlerMessage),
					new SessionMonitor(this, handlerMessage) };
		for (MessageSender block : blocks)
			program.add(block.createMessage());
		if (!((FixSession) handlerMessage.session)
				.getMessageSinks().isEmpty()) {
			List<ValueSource> componentMessages = new ArrayList<>(
					((FixSession) handlerMessage.session)
							.getMessageSinks());
			for (ValueSource message : componentMessages) {
				if (handlerMessage.pendingMessages.contains(message))
					continue;
				if (message.getSourceType() != null
						&& !message.getSourceType().getName().trim().isEmpty()) {
					ReplyHandler sender = new ReplyHandler(this,
							message, handlerMessage);
					program.add(sender.createMessage());
				} else {
					program.getDiagnostics().reportMissingFilter(message.getName(), message.getSpan());
				}
			}
		}
	}

	private void processGroups(SessionContext handlerMessage)
			throws FailureException, ExecutionException,
			UnknownFieldException {
		List<Module> outputGroups = ((FixSession) handlerMessage.session)
				.getEventSinks();
		if (outputGroups.isEmpty())
			return;
		for (Module output : outputGroups) {
			assert !handlerMessage.pendingOutputs.contains(output);
			if (output.getChildren(false).isEmpty())
				buildMessageFromGroup(output, handlerMessage);
			else
				forwardMessage(output, handlerMessage);
		}
	}

	private void buildMessageFromGroup(Module output,
			SessionContext handlerMessage) throws FailureException,
			ExecutionException, UnknownFieldException {
		MessageDef msgDef = ((FixSession) handlerMessage.session)
				.getDictionary().getMessage(output.getElementName());
		if (msgDef == null) {
			msgDef = ((FixSession) handlerMessage.session).getDictionary()
					.getComponent(output.getElementName());
			if (msgDef == null)
				return;
		}
		FlowElement element = output.getElement();
		StringValue action = StringValue.of(msgDef.getMsgType());
		EndNode outputNode = handlerMessage.host.createFlowNode(element.getName() + "$output", null, null);
		outputNode.setElement(element);
		ElementList flow = new ElementList();
		outputNode.setBody(flow);
		MessageBuilder outputMessage = handlerMessage.addHeader(
				action, handlerMessage.nextOutgoingSeqNum, !element.hasItem("SendingTime"));
		for (Symbol field : (List<Symbol>) element.getColumns()) {
			if (field.getName().equals("MsgType"))
				continue;
			try {
				DataType type = field.getType();
				ColumnAccess col = exprs.reference(field, true);
				switch (type.getKind()) {
				case  COLLECTION:
					field.setType(convertType(type, false));
					outputMessage.addNamedField(field.getName(), exprs.size(col));
					CollectionType collectionType = (CollectionType) type;
					NodeSequence sequence = flow;
					List<ListExpr> failures = new collections.ObjectArrayList(ListExpr.class, 10);
					assert (collectionType.getElement().isTuple());
					TupleType tupleType = (TupleType) collectionType
							.getElement();
					for (int i = 0; i < collectionType.getSize(); i++) {
						LongLiteral index = LongLiteral.of(i);
						Expression indexed = exprs.element(col, i);
						ListExpr sendCheck = new ListExpr();
						ListExpr reasonCheck = new ListExpr();
						failures.add(reasonCheck);
						sequence.add(exprs.ifElse(exprs.lessThan(
								index,
								exprs.size(
										col)),
								sendCheck, reasonCheck));
						for (Symbol sub : (List<Symbol>) tupleType.getMembers().getSymbols()) {
							FieldDef subField = handlerMessage.dictionary
									.getFieldByName(sub.getName());
							String prefix = subField.tag() + "=";
							// holds "tag=value<SOH>" for this entry
							VariableExpr var = exprs.newVariable(
									types.StringType.withLength(prefix.length()
											+ subField.length()
											+ soh.getLength()), true);
							StringValue prefixLiteral = StringValue.of(prefix);
							sendCheck
									.add(exprs.assign(
											var,
											exprs.addAll(new Expression[] {
													prefixLiteral,
													exprs.convert(exprs.member(indexed,
															sub), types.StringType
															.defaultLength(), false), soh })));
							for (ListExpr part : failures)
								part.add(exprs.assign(
										var,
										var.getType().getValueDescriptor()));
							outputMessage.addPart(var);
						}
						sequence = sendCheck;
					}
					break;
				default:
					outputMessage.addNamedField(field.getName(), col);
					break;
				}
			} catch (UnknownFieldException e) {
				program.getDiagnostics().reportUnknownField(field.getName(), handlerMessage.sessionSettings.getVersion(),
						field.getSpan());
			}
		}
		flow.add(handlerMessage.beginOutput());
		outputMessage.addBody(outputNode, flow);
		flow.add(handlerMessage.endOutput());
		output.replaceChild(element.getName(), outputNode);
		program.add(outputNode);
	}

	private void forwardMessage(Module group, SessionContext handlerMessage) throws FailureException, ExecutionException {
		ProcessedElement state = new ProcessedElement(group, handlerMessage);
		FlowElement element = state.build();
		if (element != null) {
			group.replaceChild(group.getElement().getName(), element);
			program.add(element);
		}
	}

	DataType convertType(DataType type, boolean connected) {
		assert (type.isCollection()) : "FIX does not support collection type " + type;
		return program.getTypeFactory().convert(type,
				connected);
	}

	void processInnerMessages(FlowElement element) {
		for (FlowElement subElement : (List<FlowElement>) element.getChildren(true)) {
			if (program.getTypeFactory().supports(subElement))
				processInnerMessages(subElement);
		}
	}

	DataType typeForIndex(int i) {
		return types.StringType.withLength(program.getTypeFactory().lengthOf(i));
	}

	@Override
	public void handleSocket(Session session, FlowHost outputWriter) {
		processMessage((FixSession) session, outputWriter);
	}

	// accessors for the helper classes of this package
	static DataType typeForIndex(SessionMessageProcessor processor, int i) {
		return processor.typeForIndex(i);
	}

	static String sessionKeyOf(FixSession session, Config entry) {
		return sessionKey(session, entry);
	}

	static DataType convertType(SessionMessageProcessor processor, DataType type, boolean connected) {
		return processor.convertType(type, connected);
	}

	static void processInnerMessages(SessionMessageProcessor processor, FlowElement element) {
		processor.processInnerMessages(element);
	}

}
