/*
 * Builds the receive-side filter for one incoming session-level message type. The constructor
 * declares the message with BeginString, SendingTime and MsgSeqNum fields and creates a filter
 * node whose source is that message. createMessage then fills the filter and returns it. Session
 * flags decide whether a SendingTime check and a per-field identity check each add a reject node;
 * an accept node, inserted first, fires only when none of those conditions holds, stamps
 * lastReceived and is handed to the subclass through handleLogon. The other methods help
 * subclasses emit reject, resend-request and gap-fill messages, and every outgoing body passes
 * through the addBody override.
 */
package session;

import session2.FixSession;

import expr.BoolLiteral;
import expr.ColumnAccess;
import expr.Expression;
import expr.ListExpr;
import expr.LongLiteral;
import expr.NodeSequence;
import expr.Value;
import expr.StringValue;

import fix.dictionary.FixVersion;
import fix.HeaderField;
import fix.dictionary.UnknownFieldException;

import settings.FieldEntry;

import types.DataType;

import app.workflow.TerminalNode;
import app.workflow.FailureException;
import app.workflow.LoopValue;
import app.workflow.LinkedFlowNode;
import app.workflow.PredicateNode;
import app.workflow.ValueSource;

abstract class AbstractSessionMessageBuilder extends MessageSender {
	final SessionContext owner;
	final SessionMessageProcessor processor;
	/**
	 * Received MsgSeqNum cast to the type of the expected-sequence counter, so the two can be
	 * compared or subtracted.
	 */
	final Expression bodyMessage;
	final ValueSource sessionMessage;
	final ColumnAccess seqNumField;
	final StringValue msgType;
	/**
	 * The filter createMessage returns; its condition is fixed to true so every incoming message
	 * reaches the nodes added to it.
	 */
	final PredicateNode sessionLog;
	final ColumnAccess sendingTimeField;
	final Value sessionTimeField;

	AbstractSessionMessageBuilder(
			SessionMessageProcessor processor, StringValue msgType,
			SessionContext handlerMessage) throws FailureException {
		super(handlerMessage);
		owner = handlerMessage;
		this.processor = processor;
		this.msgType = msgType;
		sessionMessage = context.declareMessage(msgType);
		sessionMessage.setNameSource(new CompileContext(this, processor, msgType));
		// Recording the message as pending lets SessionMessageProcessor skip it when it later
		// creates ReplyHandler blocks for the session's message sinks.
		context.pendingMessages.add(sessionMessage);
		sessionLog = context.host.createFilter();
		sessionLog.setCondition(BoolLiteral.TRUE);
		sessionLog.setSource(sessionMessage);
		LoopValue beginString = sessionMessage.addField(
				"BeginString", SessionMessageProcessor.typeForIndex(processor, FixVersion.getMaxBeginStringLength()));
		// buildBadSessionIdReject skips BeginString, so it is declared only here, at index 0.
		assert (beginString.getIndex() == 0);
		LoopValue sendingTime = sessionMessage.addField(
				"SendingTime", SessionMessageProcessor.typeForIndex(processor, HeaderField.SENDING_TIME.getLength()));
		sendingTimeField = exprs.reference(sendingTime, true);
		LoopValue msgSeqNum = sessionMessage.addField(
				"MsgSeqNum", SessionMessageProcessor.typeForIndex(processor, HeaderField.MSG_SEQ_NUM.getLength()));
		seqNumField = exprs.reference(msgSeqNum, true);
		bodyMessage = exprs.cast(seqNumField,
				context.expectedSeqNum.getType(), false);
		// Current value of the expected-sequence counter; sendMessage uses it as the resend limit
		// and, with a zero heartbeat interval, as the requested end.
		sessionTimeField = exprs.lookupValue(context.expectedSeqNum);
	}

	@Override
	PredicateNode createMessage() throws FailureException, UnknownFieldException {
		Expression beginSeq = buildLogonBody();
		TerminalNode recheck = context.newTerminalNode(msgType, "");
		// The negation of the OR of the enabled reject conditions; with both checks disabled it is
		// not(false OR false), so every message is accepted.
		recheck.setCondition(exprs.not(beginSeq));
		recheck.getBody().add(exprs.assign(context.lastReceived,
				exprs.now()));
		sessionLog.add(0, recheck);
		handleLogon(recheck);
		return sessionLog;
	}

	void rejectBadSessionId(TerminalNode recheck) throws FailureException, UnknownFieldException {
		addLog(RejectReason.COMPID_PROBLEM.text.getText(), recheck.getBody());
	}

	private Expression buildBadSessionIdReject() throws FailureException,
			UnknownFieldException {
		// Stays null until the first field; if BeginString is the only configured field, null is
		// what the reject node gets and what is returned.
		Expression beginSeq = null;
		for (FieldEntry field : context.sessionSettings
				.getFields().getItems()) {
			String fieldName = field.getKey().getName();
			if ("BeginString".equals(fieldName))
				continue;
			DataType type = SessionMessageProcessor.typeForIndex(processor,
					context.fieldLengths.get(fieldName));
			LoopValue builder = sessionMessage.addField(fieldName,
					type);
			ColumnAccess column = exprs.reference(builder, true);
			// An expected value from the sequence tracker takes precedence; the configured value's
			// string form is used only when the tracker has none.
			StringValue value = context.sequenceTracker
					.getCounterpart(fieldName);
			if (value == null) {
				value = StringValue.of(field.getValue()
						.toString());
			}
			// Mismatches are ORed, so a message is rejected when any one configured field differs;
			// two fields a and b give mismatch(a) OR mismatch(b).
			if (beginSeq == null)
				beginSeq = exprs.mismatch(column, value);
			else
				beginSeq = exprs.or(beginSeq, exprs.mismatch(
						column, value));
		}
		TerminalNode recheck = context.newTerminalNode(msgType, "$badSessionId");
		recheck.setCondition(beginSeq);
		rejectBadSessionId(recheck);
		sessionLog.add(recheck);
		return beginSeq;
	}

	// rejects messages whose SendingTime is too far from the current time
	private Expression buildBadTimeReject() throws FailureException,
			UnknownFieldException {
		Expression beginSeq;
		// Absolute difference, so a SendingTime ahead of or behind now by more than the literal
		// triggers the reject; the field is parsed with the session's timestampFormat.
		beginSeq = exprs.greaterThan(
				exprs.abs(
						exprs.minus(exprs.now(), exprs.convert(
								sendingTimeField, DataType.TIMESTAMP_TYPE, false, context.timestampFormat))),
				LongLiteral.of(120000000000L));
		TerminalNode recheck = context.newTerminalNode(msgType, "$badTime");
		recheck.setCondition(beginSeq);
		sendReject(recheck, RejectReason.SENDINGTIME_ACCURACY_PROBLEM, null, true);
		sessionLog.add(recheck);
		context.register(recheck);
		return beginSeq;
	}

	Expression buildLogonBody() throws FailureException,
			UnknownFieldException {
		Expression beginSeq;
		// Java evaluates these arguments left to right, so when both checks are enabled the time
		// reject node is appended to sessionLog before the identity reject node.
		beginSeq = exprs.or(
				((FixSession) context.session).isPersistMessages() ? buildBadTimeReject() : BoolLiteral.FALSE,
				((FixSession) context.session).isUseLocalTime() ? buildBadSessionIdReject() : BoolLiteral.FALSE);
		return beginSeq;
	}

	abstract void handleLogon(TerminalNode recheck)
			throws FailureException, UnknownFieldException;

	void sendReject(LinkedFlowNode source, RejectReason reason, StringValue fieldId, boolean rawMessage)
			throws UnknownFieldException {
		// Captured into the node's body before the reject's header is built, so it precedes the
		// reject's steps.
		if (rawMessage)
			source.getBody().add(context.captureMessage());
		MessageBuilder reject = context.addHeader(
				(Expression) SessionMessageProcessor.string3);
		reject.addNamedRawField("RefSeqNum", seqNumField);
		// Before FIX 4.2 the reject carries only RefSeqNum and Text; SessionRejectReason is added
		// only when the session version also reaches the version the reason requires.
		if (context.sessionSettings.getVersion().isAtLeast(FixVersion.FIX42)) {
			if (fieldId != null)
				reject.addNamedField("RefTagID", fieldId);
			reject.addNamedField("RefMsgType", msgType);
			if (context.sessionSettings.getVersion().isAtLeast(
					reason.fixVersion)) {
				reject.addNamedField("SessionRejectReason", reason.code);
			}
		}
		reject.addNamedField("Text", reason.text);
		addBody(reject, source);
	}

	void resendRange(Expression limit, Expression loc, LinkedFlowNode builder, NodeSequence state) {
		assert(false);
	}

	void sendMessage(LinkedFlowNode out, NodeSequence src, Expression start, Expression end)
			throws UnknownFieldException {
		src.add(exprs.assign(context.beginSeqNo,
				start));
		// Skipped when end is the endSeqNo expression itself, which would assign it to itself.
		if (!end.equals(context.endSeqNo))
			src.add(exprs.assign(context.endSeqNo, end));
		// With a zero heartbeat interval the requested end becomes the expected-sequence value
		// from FIX 4.2 on, or the literal 999999 below it.
		if (((FixSession) context.session).getHeartbeatInterval() == 0) {
			end = (context.sessionSettings.getVersion().isAtLeast(
					FixVersion.FIX42) ? sessionTimeField : LongLiteral
					.of(999999));
			src.add(exprs.assign(context.resendLimit, sessionTimeField));
		} else {
			// resendLimit caps the range at one interval's worth of numbers: start 10, interval
			// 30, end 100 gives min(100, 39) = 39, while EndSeqNo still carries 100.
			Expression expr = exprs.min(new Expression[] { end, exprs.plus(start,
					LongLiteral.of(((FixSession) context.session)
							.getHeartbeatInterval() - 1)) });
			src.add(exprs.assign(context.resendLimit, expr));
		}
		MessageBuilder builder = context.addHeader(
				(Expression) SessionMessageProcessor.string2);
		builder.addNamedField("BeginSeqNo", start);
		builder.addNamedField("EndSeqNo", end);
		addBody(builder, out, src);
		// Set after the message body; sendLogonResponse tests the same bit through sendingTime().
		src.add(endSeqNo());
		context.register(out);
	}

	@Override
	void addBody(MessageBuilder builder, LinkedFlowNode source) throws UnknownFieldException {
		addBody(builder, source, source.getBody());
	}

	@Override
	void addBody(MessageBuilder builder, LinkedFlowNode body, NodeSequence state) throws UnknownFieldException {
		// Runs before the superclass builds the body, so LastMsgSeqNumProcessed is considered for
		// every message built through either overload.
		addHeaderCheck(builder);
		super.addBody(builder, body, state);
	}

	void gapFillRange(Expression limit, Expression loc, LinkedFlowNode out, NodeSequence state) throws UnknownFieldException {
		MessageBuilder resendMessage = context.addHeader(
				SessionMessageProcessor.string4, limit, true);
		resendMessage.addNamedField("PossDupFlag", SessionMessageProcessor.stringY);
		// OrigSendingTime reuses the SendingTime expression the header builder produced.
		resendMessage.addNamedRawField("OrigSendingTime", resendMessage.sendingTime);
		resendMessage.addNamedField("NewSeqNo", loc);
		resendMessage.addNamedField("GapFillFlag", SessionMessageProcessor.stringY);
		addBody(resendMessage, out, state);
	}

	void sendLogonResponse(boolean isInbound, TerminalNode recheck, NodeSequence src)
			throws UnknownFieldException {
		ListExpr body = new ListExpr();
		Expression msgSendingTime = exprs.cast(seqNumField, context.expectedSeqNum.getType(), false);
		if (isInbound) {
			src.add(exprs.when(sendingTime(), body));
			// Unless redundant sends are allowed, the inbound branch adds a guard with an empty
			// action list, taken when the received number differs from beginSeqNo.
			if (!((FixSession) context.session).isSendRedundant())
				body.add(exprs.when(exprs.notEqual(msgSendingTime, context.beginSeqNo), new ListExpr(exprs.empty())));
		}
		// End of the requested range, with heartBtInt passed as the start: received 50 and
		// expected 40 give 50 - 40 = 10.
		Expression danger = exprs.minus(msgSendingTime, exprs.abs(context.expectedSeqNum));
		sendMessage(recheck, src, context.heartBtInt, danger);
	}

	Expression sendingTime() {
		// Tests bit value 16, which endSeqNo() sets.
		return context.hasFlag(SessionMessageProcessor.longFlag16);
	}

	void addHeaderCheck(MessageBuilder resendMessage) throws UnknownFieldException {
		// Echoes the received MsgSeqNum as LastMsgSeqNumProcessed only when field validation is
		// enabled.
		if (((FixSession) context.session).isValidateFields())
			resendMessage.addNamedRawField("LastMsgSeqNumProcessed", seqNumField);
	}

	Expression endSeqNo() {
		return context.setFlag(SessionMessageProcessor.longFlag16);
	}

}
