/*
 * Accumulates a FIX message as a list of expression parts. BeginString comes first, followed by
 * tag=value+SOH pieces, and toMessage wraps all parts in a single FIX_MESSAGE call. Constant
 * pieces are folded into a preceding constant part, so the part list stays short. addHeader writes
 * MsgType, the configured header fields, MsgSeqNum and an optional SendingTime. setMessageField
 * stores the finished expression in the node's "$message" item.
 */
package session;

import expr.ColumnAccess;
import expr.Expression;
import expr.NodeSequence;
import expr.StringValue;
import expr.VariableExpr;
import expr.TimeWindowOp;
import fix.dictionary.FieldDef;
import fix.dictionary.UnknownFieldException;
import app.workflow.FlowElement;
import app.workflow.ItemRef;
import app.workflow.LinkedFlowNode;
import pairs.Config;
import pairs.Pair;
import pairs.PairMap;
import types.StringType;
import collections.CopyableList;
import collections.ObjectArrayList;

import java.util.Collection;

class MessageBuilder {
  /**
   * Initial capacity 40. Index 0 always holds the BeginString part.
   */
  final CopyableList parts = new ObjectArrayList(Expression.class, 40);

  final SessionContext owner;
  final VariableExpr sendingTime;

  MessageBuilder(SessionContext context, boolean withSendingTime) {
    owner = context;
    parts.add(StringValue.of("8=" + context.sessionSettings.fixVersion().getBeginString() + SessionMessageProcessor.SOH.getText()));
    // A SendingTime variable exists only when requested. It receives the current time in
    // toMessage.
    sendingTime = withSendingTime ? owner.exprUtil.newVariable(context.timestampType(), true) : null;
  }

  void addField(FieldDef field, Expression value) {
    // Timestamps are formatted with the field's qualified format and length, strings pass through
    // unchanged, and other kinds become strings of the value's own size.
    switch (value.getType().getKind()) {
    case TIMESTAMP:
      value = owner.exprUtil.convert(value, StringType.withLength(field.length()), false, owner.qualify(field.format()));
      break;
    case STRING:
      break;
    default:
      value = owner.exprUtil.convert(value, StringType.withLength(value.getType().getSize()), false);
    }
    addTagValue(field.tag(), value);
  }

  void addRawField(FieldDef field, Expression value) {
    addTagValue(field.tag(), value);
  }

  void addPart(Expression part) {
    parts.add(part);
  }

  private void addTagValue(int tag, Expression value) {
    assert value != null;
    if (value.isConstant()) {
      Expression combined = owner.exprUtil.plus(owner.exprUtil.plus((Expression) StringValue.of(String.valueOf(tag) + "="), value), SessionMessageProcessor.SOH);
      assert combined.isConstant();
      // Constant fields are merged into a preceding constant part.
      if (parts.size() > 1 && ((Expression) parts.get(parts.size() - 1)).isConstant())
        parts.set(parts.size() - 1, owner.exprUtil.plus((Expression) parts.get(parts.size() - 1), combined));
      else
        parts.add(combined);
    } else {
      // A non-constant value takes three separate parts: the tag prefix, the value and SOH.
      parts.add(StringValue.of(String.valueOf(tag) + "="));
      parts.add(value);
      parts.add(SessionMessageProcessor.SOH);
    }
  }

  void addNamedField(String name, Expression value) throws UnknownFieldException {
    addField(owner.dictionary.getFieldByName(name), value);
  }

  void addNamedRawField(String name, Expression value) throws UnknownFieldException {
    addRawField(owner.dictionary.getFieldByName(name), value);
  }

  void addFields(PairMap headerFields, LengthFieldPairs counterparts, FlowElement element) {
    for (Pair pair : (Collection<Pair>) headerFields.values()) {
      FieldDef field = pair.field();
      String name = field.name();
      // Tag 8 is skipped because BeginString is already the first part. Fields the element already
      // has are skipped too. The value comes from reversePairs, and addTagValue asserts it is
      // non-null, so each written field must belong to a configured pair.
      if (field.tag() != 8 && (element == null || !element.hasItem(name)))
        addRawField(field, counterparts.getReversePair(name));
    }
  }

  void addHeader(Config header, Expression msgType, Expression msgSeqNum, LengthFieldPairs counterparts) throws UnknownFieldException {
    addNamedField("MsgType", msgType);
    // Passing null as the element means no configured header field is skipped apart from tag 8.
    addFields(header.fields(), counterparts, null);
    addNamedField("MsgSeqNum", msgSeqNum);
    if (sendingTime != null)
      addNamedField("SendingTime", sendingTime);
  }

  Expression toMessage(NodeSequence body) {
    // The SendingTime assignment goes into the body before the message expression is returned.
    if (sendingTime != null)
      body.add(owner.exprUtil.assign(sendingTime, owner.currentTime()));
    return owner.exprUtil.call(TimeWindowOp.FIX_MESSAGE, (Expression[]) parts.toArray());
  }

  void addBody(LinkedFlowNode node, NodeSequence body) {
    setMessageField(node, body, toMessage(body));
  }

  void setMessageField(LinkedFlowNode node, NodeSequence body, Expression message) {
    // An existing "$message" item is reused, so later messages on the same node assign to the same
    // column.
    ItemRef item;
    if (node.hasItem("$message"))
      item = node.getItem("$message");
    else
      item = node.addItem("$message", message.getType());
    ColumnAccess column = owner.exprUtil.column(item, false);
    body.add(owner.exprUtil.assign(column, message));
  }
}
