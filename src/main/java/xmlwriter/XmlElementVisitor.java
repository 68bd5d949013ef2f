/*
 * Renders a workflow tree as indented XML. Each node type's visit override writes an opening
 * element, and its endVisit override, where one exists, writes the close. Openers write a start
 * tag with attributes, often raise the writer's indent, and may add fixed children such as a local
 * or global block, a pass or while condition, or group and delete tags. Closers lower the indent
 * again, and some first emit the node's program as a CDATA block. One XmlWriter is passed through
 * every call and holds the indent and pending-space state, so each indent an opener raises must be
 * lowered by its closer for later siblings to line up.
 */
package xmlwriter;

import app.workflow.ArrayNode;
import app.workflow.Binding;
import app.workflow.BodyNode;
import app.workflow.ConfigHolder;
import app.workflow.Context;
import app.workflow.DefaultVisitor;
import app.workflow.ElementList;
import app.workflow.EndNode;
import app.workflow.ExpressionTrigger;
import app.workflow.ExtendedNode;
import app.workflow.FlowHost;
import app.workflow.FlowItem;
import app.workflow.FlowItemNode;
import app.workflow.Handler;
import app.workflow.InputRef;
import app.workflow.ItemRef;
import app.workflow.LinkedFlowNode;
import app.workflow.LoopValue;
import app.workflow.Module;
import app.workflow.Named;
import app.workflow.PredicateNode;
import app.workflow.ProcessorNode;
import app.workflow.Node2;
import app.workflow.ScalarVariable;
import app.workflow.SectionHolder;
import app.workflow.SectionNode;
import app.workflow.SourceType;
import app.workflow.TerminalNode;
import app.workflow.TimedTrigger;
import app.workflow.ValueHolder;
import app.workflow.ValueRef;
import app.workflow.ValueSource;
import app.workflow.ValueTrigger;

import expr.Conditional;
import expr.Expression;
import expr.Symbol;

import app.render.XmlTagType;

import static app.render.XmlTagType.*;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Every visit and endVisit override casts its Object argument to XmlWriter, so a traversal started
 * with any other context object fails with a ClassCastException.
 */
class XmlElementVisitor extends DefaultVisitor {

  /**
   * Goes through writeElementClose, so any program attached to the aggregate lands as a CDATA
   * block just before its end tag.
   */
  public void writeAggregateClose(ProcessorNode node, XmlWriter writer) {
    writeElementClose(node, AGGREGATE_CLOSE, writer);
  }

  /**
   * Lowers the indent that writeBookOpen raised before the end tag is written, so the close lines
   * up with the open tag.
   */
  public void writeBookClose(ExtendedNode node, XmlWriter writer) {
    writer.decreaseIndent();
    writer.writeEndTag(BOOK_CLOSE);
    writer.newLine();
  }

  /**
   * Uses the close without a program step; it undoes the indent raised inside writeStreamOpen.
   */
  public void writeCaseClose(PredicateNode node, XmlWriter writer) {
    writeSimpleClose(node, CASE_CLOSE, writer);
  }

  /**
   * Terminal nodes produce no XML at either end, matching writeNoOpen.
   */
  public void writeNoClose(TerminalNode node, XmlWriter writer) {
  }

  /**
   * Balances the increaseIndent in writeCombineOpen.
   */
  public void writeCombineClose(ArrayNode node, XmlWriter writer) {
    writer.decreaseIndent();
    writer.writeEndTag(COMBINE_CLOSE);
    writer.newLine();
  }

  public void writeFilterClose(BodyNode node, XmlWriter writer) {
    writeElementClose(node, FILTER_CLOSE, writer);
  }

  public void writeForkClose(SectionNode node, XmlWriter writer) {
    writeSimpleClose(node, FORK_CLOSE, writer);
  }

  /**
   * Flow item nodes write nothing on close, matching writeEmptyOpen.
   */
  public void writeEmptyClose(FlowItemNode node, XmlWriter writer) {
  }

  /**
   * Balances the increaseIndent left by writeInputOpen.
   */
  public void writeInputClose(ValueSource node, XmlWriter writer) {
    writer.decreaseIndent();
    writer.writeEndTag(INPUT_CLOSE);
    writer.newLine();
  }

  public void writeMapClose(EndNode node, XmlWriter writer) {
    writeElementClose(node, MAP_CLOSE, writer);
  }

  public void writeRepeatClose(Node2 node, XmlWriter writer) {
    writeElementClose(node, REPEAT_CLOSE, writer);
  }

  /**
   * Unlike the other closers, no newline follows this end tag.
   */
  public void writeSchemaClose(FlowHost node, XmlWriter writer) {
    writer.decreaseIndent();
    writer.writeEndTag(SCHEMA_CLOSE);
  }

  // Escapes tab, newline and carriage return so the value stays on one line.
  private String escapeString(String s) {
    // Twice the input length is enough capacity because each character becomes at most two.
    StringBuilder buf = new StringBuilder(s.length() * 2);
    for (int i = 0; i < s.length(); ++i) {
      char c = s.charAt(i);
      switch (c) {
        case '\n':
          // A value holding a, a line break and b comes out as the four characters a, backslash,
          // n, b, so an attribute value never spans lines.
          buf.append("\\n");
          break;
        case '\t':
          buf.append("\\t");
          break;
        case '\r':
          buf.append("\\r");
          break;
        default:
          buf.append(c);
          break;
      }
    }
    return buf.toString();
  }

  private void writeAll(Collection elements, XmlWriter writer) {
    // Passes the collection to the inherited visit(Collection, Object) with the same writer, so
    // the children are written at the current indent level.
    visit(elements, writer);
  }

  /**
   * Joins the names with the separator plus one space: names a, b, c with "," give "a, b, c". An
   * empty collection gives an empty string. Each element is cast to Named, so any other element
   * type throws.
   */
  private String joinNames(Collection list, String sep) {
    if (list.isEmpty()) {
      return "";
    }
    StringBuilder buf = new StringBuilder(100);
    Iterator it = list.iterator();
    buf.append(((Named) it.next()).name());
    while (it.hasNext()) {
      buf.append(sep + " ").append(((Named) it.next()).name());
    }
    return buf.toString();
  }

  private String joinNames(Named[] list, String sep) {
    return joinNames(Arrays.asList(list), sep);
  }

  /**
   * The program is written before the indent drops, so its CDATA block sits one level inside the
   * element being closed. The assert is checked only when assertions are enabled.
   */
  private void writeElementClose(ConfigHolder node, XmlTagType tagType, XmlWriter writer) {
    assert (tagType.isCloseTag());
    writeProgram(node, writer);
    writer.decreaseIndent();
    writer.writeEndTag(tagType);
    writer.newLine();
  }

  /**
   * Same as writeElementClose but without the program step.
   */
  private void writeSimpleClose(SectionHolder node, XmlTagType tagType, XmlWriter writer) {
    assert (tagType.isCloseTag());
    writer.decreaseIndent();
    writer.writeEndTag(tagType);
    writer.newLine();
  }

  /**
   * The tag is left open for the caller to finish. The flags value is emitted as the bit-width
   * attribute only when it is non-zero.
   */
  private void writeFieldOpen(Symbol sym, XmlWriter writer) {
    writeNameType(FIELD_OPEN, sym, writer);
    if (sym.getFlags() != 0) {
      writer.writeAttribute(BITWIDTH_ATTR, sym.getFlags());
    }
  }

  /**
   * Opens the element naming the owner stream and raises the indent. It then writes one when
   * branch per item, followed by the item from getFirstItem as an else branch when that item is
   * non-null. The raised indent is lowered later by writeCaseClose or writeForkClose.
   */
  private void writeStreamOpen(SectionHolder node, XmlTagType tagType, XmlWriter writer) {
    assert tagType.isOpenTag();

    writer.writeStartTag(tagType, false);
    writer.writeAttribute(STREAM_ATTR, node.getOwner().name());
    writer.closeStartTag();
    writer.newLine();

    writer.increaseIndent();

    for (FlowItem item : (List<FlowItem>) node.getItems()) {
      writeWhen(item, writer);
    }

    FlowItem elseCls = node.getFirstItem();
    if (elseCls != null) {
      writeBranchOpen(elseCls, ELSE_OPEN, writer);
      writeAll(elseCls.getItems(), writer);
      writeElementClose(elseCls, ELSE_CLOSE, writer);
    }
  }

  /**
   * The condition attribute is omitted when the item has no condition. The indent is left raised
   * for the branch's children, and the matching writeElementClose lowers it.
   */
  private void writeBranchOpen(FlowItem node, XmlTagType tagType, XmlWriter writer) {
    assert (tagType.isOpenTag());

    writer.writeStartTag(tagType, false);
    if (node.getCondition() != null) {
      writer.writeAttribute(TRUE_ATTR, node.getCondition().toString());
    }
    writer.writeAttribute(AS_ATTR, node.name());
    writer.closeStartTag();
    writer.newLine();
    writer.increaseIndent();
  }

  /**
   * Right after the opening tag comes a local block listing the node's values and bindings, which
   * is skipped when both are empty. The indent stays raised so the caller can add more children,
   * and the matching close method lowers it.
   */
  private void writeLocalOpen(LinkedFlowNode node, XmlTagType tagType, XmlWriter writer) {
    assert tagType.isOpenTag();

    writer.writeStartTag(tagType, false);
    writer.writeAttribute(STREAM_ATTR, node.getParentNode().name());
    writer.writeAttribute(AS_ATTR, node.name());
    writer.closeStartTag();
    writer.newLine();
    writer.increaseIndent();
    writeOpenWithChildren(LOCAL_OPEN, LOCAL_CLOSE, node, writer);
  }

  /**
   * The item is cast to Named for its name, and the tag is left open for the caller's extra
   * attributes.
   */
  private void writeNameType(XmlTagType tagType, ValueHolder item, XmlWriter writer) {
    writer.writeStartTag(tagType, false);
    writer.writeAttribute(NAME_ATTR, ((Named) item).name());
    writer.writeAttribute(TYPE_ATTR, item.getType().toString());
  }

  /**
   * Symbol variant of the above; the symbol supplies its own name, and the tag is again left open.
   */
  private void writeNameType(XmlTagType tagType, Symbol item, XmlWriter writer) {
    writer.writeStartTag(tagType, false);
    writer.writeAttribute(NAME_ATTR, item.getName());
    writer.writeAttribute(TYPE_ATTR, item.getType().toString());
  }

  /**
   * Writes nothing at all when the node has neither values nor bindings. Otherwise isElement is
   * true, so '>' follows the tag name at once, and values are written before bindings.
   */
  private void writeOpenWithChildren(XmlTagType openCls, XmlTagType closeCls,
                                     Context node, XmlWriter writer) {
    Collection vars = node.getValues();
    Collection children = node.getBindings();
    if (vars.isEmpty() &&
        children.isEmpty()
        ) {
      return;
    }
    writer.writeStartTag(openCls, true);
    writer.newLine();
    writer.increaseIndent();

    writeAll(vars, writer);
    writeAll(children, writer);

    writer.decreaseIndent();
    writer.writeEndTag(closeCls);
    writer.newLine();
  }

  /**
   * A null program writes nothing. Because writeToken runs with remain set, a space separates the
   * CDATA opener from the start tag. Each statement goes through writeText, so a multi-line
   * statement keeps the block's indent on every line. The closing ']]>' starts a fresh line, and
   * the end tag follows on that same line.
   */
  private void writeProgram(ConfigHolder node, XmlWriter writer) {
    ElementList stmts = node.getProgram();
    if (stmts == null) {
      return;
    }

    writer.writeStartTag(PROGRAM_OPEN, true);
    writer.writeToken("<![CDATA[", true);
    writer.newLine();
    writer.increaseIndent();

    for (Conditional stmt : (Iterable<Conditional>) stmts) {
      writer.writeText(stmt.toString());
      writer.newLine();
    }

    writer.decreaseIndent();
    writer.writeToken("]]>", true);
    writer.writeEndTag(PROGRAM_CLOSE);
    writer.newLine();
  }

  /**
   * Open, children, then a close that also writes the branch's program.
   */
  private void writeWhen(FlowItem el, XmlWriter writer) {
    writeBranchOpen(el, WHEN_OPEN, writer);
    writeAll(el.getItems(), writer);
    writeElementClose(el, WHEN_CLOSE, writer);
  }

  /**
   * The local open leaves the indent raised, so the group and delete tags are nested inside the
   * aggregate.
   */
  public boolean writeAggregateOpen(ProcessorNode node, XmlWriter writer) {
    writeLocalOpen(node, AGGREGATE_OPEN, writer);

    writer.writeStartTag(GROUP_OPEN, false);
    // Key column names are joined with ", ", so columns a and b give by='a, b'.
    writer.writeAttribute(BY_ATTR, node.getKeyColumns().stream().map(Symbol::getName).collect(java.util.stream.Collectors.joining(", ")));
    writer.writeAttribute(MAXGROUPS_ATTR, node.getMaxGroups());
    writer.closeEmptyTag();

    for (TimedTrigger trigger : (List<TimedTrigger>) node.getTriggers()) {
      writer.newLine();
      writer.writeStartTag(DELETE_OPEN, false);
      // ON_STREAM_EVENT writes the source's name as the on attribute, and WHEN_CONDITION_MET
      // writes the source's text as the when attribute. Any other trigger type leaves the delete
      // tag with no attributes.
      switch (trigger.getTriggerType()) {
        case ON_STREAM_EVENT:
          ExpressionTrigger expressionTrigger = (ExpressionTrigger) trigger;
          writer.writeAttribute(ON_ATTR, expressionTrigger.getSource().name());
          break;
        case WHEN_CONDITION_MET:
          ValueTrigger valueTrigger = (ValueTrigger) trigger;
          writer.writeAttribute(WHEN_ATTR, valueTrigger.getSource().toString());
          break;
      }
      writer.closeEmptyTag();
    }
    // Ends the last group or delete line. The indent stays raised until writeAggregateClose.
    writer.newLine();
    return true;
  }

  /**
   * The trades attribute appears only when trades are set. The accept child lists the instruments
   * joined with ", ".
   */
  public boolean writeBookOpen(ExtendedNode node, XmlWriter writer) {
    writer.writeStartTag(BOOK_OPEN, false);
    writer.writeAttribute(ORDERS_ATTR, node.getOrders().name());
    if (node.getTrades() != null) {
      writer.writeAttribute(TRADES_ATTR, node.getTrades().name());
    }
    writer.writeAttribute(AS_ATTR, node.name());
    writer.closeStartTag();
    writer.newLine();
    writer.increaseIndent();

    writer.writeStartTag(ACCEPT_OPEN, false);
    writer.writeAttribute(INSTRUMENTS_ATTR, joinNames(node.getInstruments(), ","));
    writer.closeEmptyTag();
    writer.newLine();
    return true;
  }

  public boolean writeCaseOpen(PredicateNode node, XmlWriter writer) {
    writeStreamOpen(node, CASE_OPEN, writer);
    return false;
  }

  public boolean writeNoOpen(TerminalNode node, XmlWriter writer) {
    return false;
  }

  /**
   * Writes a self-closing field tag with no content.
   */
  public boolean writeFieldSimple(InputRef node, XmlWriter writer) {
    writeFieldOpen(node, writer);
    writer.closeEmptyTag();
    writer.newLine();
    return false;
  }

  public boolean writeCombineOpen(ArrayNode node, XmlWriter writer) {
    writer.writeStartTag(COMBINE_OPEN, false);
    writer.writeAttribute(STREAMS_ATTR, joinNames(node.getStreams(), ","));
    writer.writeAttribute(AS_ATTR, node.name());
    writer.closeStartTag();
    writer.newLine();

    writer.increaseIndent();
    return true;
  }

  /**
   * escapeString keeps the value on one line. A null body would already fail at toString, whether
   * or not the assert runs.
   */
  public boolean writeConstant(Handler node, XmlWriter writer) {
    writeNameType(CONSTANT_OPEN, node, writer);
    assert (node.getHandlerBody() != null);
    writer.writeAttribute(VALUE_ATTR, escapeString(node.getHandlerBody().toString()));
    writer.closeEmptyTag();
    writer.newLine();
    return false;
  }

  /**
   * With text present, the field holds it in a CDATA block; without text, it is a self-closing
   * tag. The text goes through write, whose assert rejects embedded newlines when assertions are
   * enabled, whereas programs use writeText.
   */
  public boolean writeFieldWithText(ItemRef node, XmlWriter writer) {
    writeFieldOpen(node, writer);
    if (node.getText() != null) {
      writer.closeStartTag();
      writer.writeToken("<![CDATA[", true);
      writer.newLine();
      writer.increaseIndent();
      writer.write(node.getText().toString());
      writer.newLine();
      writer.decreaseIndent();
      writer.writeToken("]]>", true);
      writer.writeEndTag(FIELD_CLOSE);
    } else {
      writer.closeEmptyTag();
    }
    writer.newLine();
    return false;
  }

  /**
   * The pass child is written only when the node has a condition, and it carries the condition's
   * text as the when attribute.
   */
  public boolean writeFilterOpen(BodyNode node, XmlWriter writer) {
    writeLocalOpen(node, FILTER_OPEN, writer);
    Expression expr = node.getCondition();
    if (expr != null) {
      writer.writeStartTag(PASS_OPEN, false);
      writer.writeAttribute(WHEN_ATTR, expr.toString());
      writer.closeEmptyTag();
      writer.newLine();
    }
    return true;
  }

  public boolean writeForkOpen(SectionNode node, XmlWriter writer) {
    writeStreamOpen(node, FORK_OPEN, writer);
    return false;
  }

  public boolean writeEmptyOpen(FlowItemNode node, XmlWriter writer) {
    return false;
  }

  public boolean writeFieldRef(LoopValue node, XmlWriter writer) {
    writeFieldOpen(node, writer);
    writer.closeEmptyTag();
    writer.newLine();
    return false;
  }

  /**
   * The accept child with the message attribute appears only when a source type is set. The indent
   * stays raised for writeInputClose.
   */
  public boolean writeInputOpen(ValueSource node, XmlWriter writer) {
    writer.writeStartTag(INPUT_OPEN, false);
    writer.writeAttribute(FROM_ATTR, node.getSourceRef().name());
    writer.writeAttribute(AS_ATTR, node.name());
    writer.closeStartTag();
    writer.newLine();

    writer.increaseIndent();
    SourceType srcType = node.getSourceType();
    if (srcType != null) {
      writer.writeStartTag(ACCEPT_OPEN, false);
      writer.writeAttribute(MESSAGE_ATTR, srcType.getMessage());
      writer.closeEmptyTag();
      writer.newLine();
    }
    return true;
  }

  public boolean writeMapOpen(EndNode node, XmlWriter writer) {
    writeLocalOpen(node, MAP_OPEN, writer);
    return true;
  }

  /**
   * Writes a single self-closing tag; the message attribute is added only when an element name is
   * set.
   */
  public boolean writeOutput(Module node, XmlWriter writer) {
    writer.writeStartTag(OUTPUT_OPEN, false);
    writer.writeAttribute(STREAM_ATTR, node.getStream().name());
    writer.writeAttribute(TO_ATTR, node.getTarget().name());
    if (node.getElementName() != null) {
      writer.writeAttribute(MESSAGE_ATTR, node.getElementName());
    }
    writer.closeEmptyTag();
    writer.newLine();
    return false;
  }

  /**
   * The while child is written only when the node has a condition.
   */
  public boolean writeRepeatOpen(Node2 node, XmlWriter writer) {
    writeLocalOpen(node, REPEAT_OPEN, writer);
    Expression expr = node.getCondition();
    if (expr != null) {
      writer.writeStartTag(WHILE_OPEN, false);
      writer.writeAttribute(TRUE_ATTR, expr.toString());
      writer.closeEmptyTag();
      writer.newLine();
    }

    return true;
  }

  /**
   * Writes the name attribute and then the global block of values and bindings. The indent stays
   * raised for writeSchemaClose.
   */
  public boolean writeSchemaOpen(FlowHost node, XmlWriter writer) {
    writer.writeStartTag(SCHEMA_OPEN, false);
    writer.writeAttribute(NAME_ATTR, node.name());
    writer.closeStartTag();
    writer.newLine();

    writer.increaseIndent();
    writeOpenWithChildren(GLOBAL_OPEN, GLOBAL_CLOSE, node, writer);
    return true;
  }

  public boolean writeTimer(ScalarVariable node, XmlWriter writer) {
    writer.writeStartTag(TIMER_OPEN, false);
    // The value is suffixed with "ns", so a value of 500 gives period='500ns'.
    writer.writeAttribute(PERIOD_ATTR, node.getValue() + "ns");
    writer.writeAttribute(AS_ATTR, node.name());

    // At most one value is expected, and the assert checks this only when assertions are enabled.
    // That value is cast to LoopValue and its name becomes the timestamp field. The timestamp tag
    // and the timer end tag share one line, and the final newline ends both the nested and the
    // empty form.
    if (!node.getValues().isEmpty()) {
      assert node.getValues().size() == 1;
      writer.closeStartTag();
      writer.newLine();
      writer.increaseIndent();

      writer.writeStartTag(TIMESTAMP_OPEN, false);
      writer.writeAttribute(FIELD_ATTR, ((LoopValue) node.getValues().get(0)).getName());
      writer.closeEmptyTag();
      writer.decreaseIndent();
      writer.writeEndTag(TIMER_CLOSE);
    } else {
      writer.closeEmptyTag();
    }
    writer.newLine();
    return false;
  }

  /**
   * The value attribute appears only when a body reference is set.
   */
  public boolean writeVariable(Binding node, XmlWriter writer) {
    writeNameType(VARIABLE_OPEN, node, writer);
    if (node.getBodyRef() != null) {
      writer.writeAttribute(VALUE_ATTR, node.getBodyRef().toString());
    }
    writer.closeEmptyTag();
    writer.newLine();
    return false;
  }

  public boolean writeFieldEmpty(ValueRef node, XmlWriter writer) {
    writeFieldOpen(node, writer);
    writer.closeEmptyTag();
    writer.newLine();
    return false;
  }

  /**
   * Each visit override only casts the context and forwards the node to its write method.
   */
  @Override
  public boolean visit(ValueRef node, Object writer) {
    return writeFieldEmpty(node, (XmlWriter) writer);
  }

  @Override
  public boolean visit(Binding node, Object writer) {
    return writeVariable(node, (XmlWriter) writer);
  }

  @Override
  public boolean visit(ScalarVariable node, Object writer) {
    return writeTimer(node, (XmlWriter) writer);
  }

  @Override
  public boolean visit(FlowHost node, Object writer) {
    return writeSchemaOpen(node, (XmlWriter) writer);
  }

  @Override
  public boolean visit(Node2 node, Object writer) {
    return writeRepeatOpen(node, (XmlWriter) writer);
  }

  @Override
  public boolean visit(Module node, Object writer) {
    return writeOutput(node, (XmlWriter) writer);
  }

  @Override
  public boolean visit(EndNode node, Object writer) {
    return writeMapOpen(node, (XmlWriter) writer);
  }

  @Override
  public boolean visit(ValueSource node, Object writer) {
    return writeInputOpen(node, (XmlWriter) writer);
  }

  @Override
  public boolean visit(LoopValue node, Object writer) {
    return writeFieldRef(node, (XmlWriter) writer);
  }

  @Override
  public boolean visit(FlowItemNode node, Object writer) {
    return writeEmptyOpen(node, (XmlWriter) writer);
  }

  @Override
  public boolean visit(SectionNode node, Object writer) {
    return writeForkOpen(node, (XmlWriter) writer);
  }

  @Override
  public boolean visit(BodyNode node, Object writer) {
    return writeFilterOpen(node, (XmlWriter) writer);
  }

  @Override
  public boolean visit(ItemRef node, Object writer) {
    return writeFieldWithText(node, (XmlWriter) writer);
  }

  @Override
  public boolean visit(Handler node, Object writer) {
    return writeConstant(node, (XmlWriter) writer);
  }

  @Override
  public boolean visit(ArrayNode node, Object writer) {
    return writeCombineOpen(node, (XmlWriter) writer);
  }

  @Override
  public boolean visit(InputRef node, Object writer) {
    return writeFieldSimple(node, (XmlWriter) writer);
  }

  @Override
  public boolean visit(TerminalNode node, Object writer) {
    return writeNoOpen(node, (XmlWriter) writer);
  }

  @Override
  public boolean visit(PredicateNode node, Object writer) {
    return writeCaseOpen(node, (XmlWriter) writer);
  }

  @Override
  public boolean visit(ExtendedNode node, Object writer) {
    return writeBookOpen(node, (XmlWriter) writer);
  }

  @Override
  public boolean visit(ProcessorNode node, Object writer) {
    return writeAggregateOpen(node, (XmlWriter) writer);
  }

  /**
   * ValueRef, Binding, ScalarVariable, Module, LoopValue, ItemRef, Handler and InputRef have no
   * endVisit override here, because their write methods finish the element inside visit.
   */
  @Override
  public void endVisit(FlowHost node, Object writer) {
    writeSchemaClose(node, (XmlWriter) writer);
  }

  @Override
  public void endVisit(Node2 node, Object writer) {
    writeRepeatClose(node, (XmlWriter) writer);
  }

  @Override
  public void endVisit(EndNode node, Object writer) {
    writeMapClose(node, (XmlWriter) writer);
  }

  @Override
  public void endVisit(ValueSource node, Object writer) {
    writeInputClose(node, (XmlWriter) writer);
  }

  @Override
  public void endVisit(FlowItemNode node, Object writer) {
    writeEmptyClose(node, (XmlWriter) writer);
  }

  @Override
  public void endVisit(SectionNode node, Object writer) {
    writeForkClose(node, (XmlWriter) writer);
  }

  @Override
  public void endVisit(BodyNode node, Object writer) {
    writeFilterClose(node, (XmlWriter) writer);
  }

  @Override
  public void endVisit(ArrayNode node, Object writer) {
    writeCombineClose(node, (XmlWriter) writer);
  }

  @Override
  public void endVisit(TerminalNode node, Object writer) {
    writeNoClose(node, (XmlWriter) writer);
  }

  @Override
  public void endVisit(PredicateNode node, Object writer) {
    writeCaseClose(node, (XmlWriter) writer);
  }

  @Override
  public void endVisit(ExtendedNode node, Object writer) {
    writeBookClose(node, (XmlWriter) writer);
  }

  @Override
  public void endVisit(ProcessorNode node, Object writer) {
    writeAggregateClose(node, (XmlWriter) writer);
  }
}
