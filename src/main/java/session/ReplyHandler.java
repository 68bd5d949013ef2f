/*
 * Builds the outgoing end node for a message fed by a ValueSource, whose type name serves as the
 * message type. copyFields declares each source value on sessionMessage if it is not already
 * there, adds a matching item to the node, and emits assignments that copy and convert the values,
 * recursing through tuples and arrays. Collection values also trigger processInnerMessages. After
 * that, the source is connected to the node and the expected-sequence reference is appended.
 */
package session;

import expr.ArrayAccess;
import expr.Declaration;
import expr.Expression;
import expr.Symbol;
import expr.NodeSequence;
import expr.StringValue;
import fix.dictionary.FieldDef;
import fix.dictionary.UnknownFieldException;
import app.workflow.EndNode;
import app.workflow.FailureException;
import app.workflow.ItemRef;
import app.workflow.LinkedFlowNode;
import app.workflow.LoopValue;
import app.workflow.ValueSource;
import types.ArrayType;
import types.DataType;
import types.TupleType;

import java.util.List;

class ReplyHandler extends AbstractRequestState {
  private final ValueSource source;

  final SessionMessageProcessor processor;

  ReplyHandler(SessionMessageProcessor processor, ValueSource source, SessionContext context) throws FailureException {
    super(processor, StringValue.of(source.getSourceType().getName()), context);
    this.processor = processor;
    this.source = source;
  }

  /**
   * The format is null except for timestamp targets, where it is the dictionary format of the
   * field.
   */
  private Expression coerceValue(Expression value, DataType targetType, StringValue format) {
    return ExprUtil.convert(value, targetType, false, format);
  }

  private void compareMembers(Expression sourceExpr, Symbol sourceMember, Expression targetExpr, Symbol targetMember, NodeSequence body) {
    // A scalar is assigned directly. A timestamp target needs the format of the dictionary field
    // named after the source member. If that field is unknown, a diagnostic is reported and this
    // member gets no assignment.
    if (sourceMember.getType().isScalar()) {
      StringValue format = null;
      if (targetMember.getType().isTimestamp()) {
        try {
          FieldDef field = owner.dictionary.getFieldByName(sourceMember.getName());
          format = owner.qualify(field.format());
        } catch (UnknownFieldException e) {
          owner.diagnostics.reportUnknownField(sourceMember.getName(), owner.sessionSettings.fixVersion(), sourceMember.getSpan());
          return;
        }
      }
      body.add(ExprUtil.assign(ExprUtil.member(targetExpr, targetMember),
          coerceValue(ExprUtil.member(sourceExpr, sourceMember), targetMember.getType(), format)));
    } else {
      compareOperand(ExprUtil.member(sourceExpr, sourceMember), ExprUtil.member(targetExpr, targetMember), body);
    }
  }

  private void compareOperand(Expression sourceExpr, Declaration target, NodeSequence body) {
    DataType type = sourceExpr.getType();
    // Tuples are copied member by member and arrays element by element. Any other kind becomes a
    // single converted assignment with no format.
    switch (type.getKind()) {
    case TUPLE:
      compareTuples(sourceExpr, target, body);
      break;
    case ARRAY:
      compareArrays(sourceExpr, (Expression) target, body);
      break;
    default:
      body.add(ExprUtil.assign(target, coerceValue(sourceExpr, target.getType(), null)));
    }
  }

  private void compareArrays(Expression sourceExpr, Expression targetExpr, NodeSequence body) {
    ArrayType sourceType = (ArrayType) sourceExpr.getType();
    ArrayType targetType = (ArrayType) targetExpr.getType();
    if (sourceType.getLength() != targetType.getLength()) {
    }
    // Only the shorter length is copied. Example: source length 5 and target length 3 copy
    // elements 0 to 2.
    int min = Math.min(sourceType.getLength(), targetType.getLength());
    for (int i = 0; i < min; i++)
      compareOperand(ExprUtil.element(sourceExpr, i), new ArrayAccess(targetExpr, i), body);
  }

  private void compareTuples(Expression sourceExpr, Expression targetExpr, NodeSequence body) {
    List sourceMembers = ((TupleType) sourceExpr.getType()).getMembers().getSymbols();
    List targetMembers = ((TupleType) targetExpr.getType()).getMembers().getSymbols();
    // Members are paired by position, and the loop runs over the source members, so the target
    // must have at least as many.
    for (int i = 0; i < sourceMembers.size(); i++)
      compareMembers(sourceExpr, (Symbol) sourceMembers.get(i), targetExpr, (Symbol) targetMembers.get(i), body);
  }

  void copyFields(EndNode node) {
    // Set to 1 when any value is a collection, so that processInnerMessages runs once after the
    // loop.
    int hasCollection = 0;
    for (int index = 0; index < source.size(); index++) {
      LoopValue value = source.get(index);
      DataType targetType = null;
      DataType valueType = value.type();
      switch (valueType.getKind()) {
      case STRING:
        targetType = valueType;
        break;
      case ARRAY:
        assert false;
        break;
      case COLLECTION:
        // The same collection type is converted with true for the declared field and with false
        // for the node item.
        targetType = processor.convertType(valueType, true);
        hasCollection = 1;
        break;
      default:
        assert !valueType.isComposite();
        try {
          int length = owner.dictionary.getFieldByName(value.getName()).length();
          // A dictionary length of zero falls back to the value type's size before it is mapped to
          // a type.
          if (length == 0) length = value.type().getSize();
          targetType = processor.typeForIndex(length);
        }
        catch (UnknownFieldException e) {
          owner.diagnostics.reportUnknownField(value.getName(), owner.sessionSettings.fixVersion(), value.position());
          // A value with an unknown field name is skipped entirely: nothing is declared, added or
          // assigned for it.
          continue;
        }
      }
      LoopValue declared;
      // A name is declared only once. Later values with the same name reuse that declaration, and
      // setTimestamp runs only on the first.
      if (!sessionMessage.isDeclared(value.getName())) {
        declared = sessionMessage.addField(value.getName(), targetType);
        declared.setTimestamp(value.getLocation());
      } else {
        declared = sessionMessage.get(value.getName());
      }

      ItemRef item = node.addItem(value.getName(), valueType.isCollection() ? processor.convertType(valueType, false) : valueType);
      compareMembers(ExprUtil.nodeRef(sessionMessage, true), declared,
          ExprUtil.nodeRef(node, false), item, node.body());
    }

    if (hasCollection != 0)
      processor.processInnerMessages(source);

    // The source is connected only after every item has been added and assigned.
    owner.connect(source, node);

    node.body().add(owner.expectedSeqNumRef());
  }

  @Override
  void processMessage(LinkedFlowNode node) {
    copyFields((EndNode) node);
  }
}
