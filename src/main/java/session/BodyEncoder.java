/*
 * Collects a message body as an ordered list of (value, byte width) chunks, with a running byte
 * total. writeData then emits one pack-bytes call that assigns the chunks to a "$data" array on a
 * flow node. Fields are added by name through addField or addLongField, or directly through
 * encodeValue. writeData must come last, because it pads the total to whole blocks and packs every
 * chunk added so far.
 */
package session;

import app.workflow.DuplicateChildException;
import app.workflow.ItemRef;
import app.workflow.LinkedFlowNode;
import collections.CopyableList;
import collections.ObjectArrayList;
import compiler.DataSchema;
import expr.ColumnAccess;
import expr.Expression;
import expr.LongLiteral;
import expr.NodeSequence;
import expr.TimeWindowOp;
import fix.dictionary.model.ArrayField;
import fix.dictionary.model.ComponentEntry;
import fix.dictionary.model.ConstantField;
import fix.dictionary.model.FieldContainer;
import fix.dictionary.model.FieldOccurrence;
import fix.dictionary.model.MessageSpec;
import fix.dictionary.model.UnknownMemberException;
import types.ArrayType;

class BodyEncoder {
  final SessionBuilder context;
  final MessageSpec table;
  /**
   * Chunks are kept in write order, and size always equals the sum of their widths.
   */
  private final CopyableList chunks = new ObjectArrayList(Expression.class, 20);
  int size = 0;
  
  BodyEncoder(SessionBuilder ctx, MessageSpec table) {
    this.context = ctx;
    this.table = table;
  }
  
  void encodeValue(FieldContainer f, Expression value) {
    if (f instanceof ArrayField) {
      ArrayField fa = (ArrayField) f;
      int fieldSize = fa.getCount();
      assert fieldSize != -1;
      // The bytes taken from the value are capped at the declared array count; any shortfall is
      // zero-padded below.
      int dataSize = Math.min(context.typeFactory.capacityOf(value, false), fieldSize);
      if (dataSize <= context.typeFactory.blockSize()) {
        appendChunk(value, dataSize);
      } else {
        // split fields that require more than one block to store
        int writeCapacity = dataSize;
        int arrayPos = 0;
        // Example with a block size of 8 and 20 data bytes: elements 0, 1 and 2 are written with
        // widths 8, 8 and 4, while writeCapacity goes 20, 12, 4, -4.
        do {
          Expression dataElement = context.exprBuilder.compare(value, context.elementType, arrayPos++);
          int segmentSize = Math.min(writeCapacity, context.typeFactory.blockSize());
          appendChunk(dataElement, segmentSize);
          writeCapacity -= context.typeFactory.blockSize();
        } while (writeCapacity > 0);
      }
      // pad the rest of the field with zero bytes
      int padLength = fieldSize - dataSize;
      while (padLength > 0) {
        int updateSize = Math.min(EstablishmentHandler.zeroPad.getLength(), padLength);
        appendChunk(EstablishmentHandler.zeroPad, updateSize);
        padLength -= EstablishmentHandler.zeroPad.getLength();
      }
    } else if (f instanceof ConstantField) {
      assert false;
    } else if (f instanceof ComponentEntry) {
      assert false;
    } else {
      // Plain fields are written at their fixed length from the spec.
      appendChunk(value, ((FieldOccurrence) f).getLength());
    }
  }
  
  void appendChunk(Expression value, int writeSize) {
    chunks.add(DataSchema.create(value, writeSize));
    size += writeSize;
  }

  private void appendLong(long value, int divide) {
    appendChunk(LongLiteral.of(value), divide);
  }
  
  void addField(String fieldName, Expression value) throws UnknownMemberException {
    FieldContainer f = table.findField(fieldName);
    encodeValue(f, value);
  }
  
  void addLongField(String fieldName, long value) throws UnknownMemberException {
    addField(fieldName, LongLiteral.of(value));
  }
  
  void writeData(LinkedFlowNode endNode, NodeSequence output) {
    try {
      // Captured before rounding, so the output size set below is the unpadded body length.
      final int start = size;
      // Rounds the body up to a block boundary with zero filler. Example: size 13 with a block of
      // 8 gives partial 5, 3 filler bytes, and a size of 16.
      int partial = size % context.typeFactory.blockSize();
      if (partial != 0) {
        appendLong(0L, context.typeFactory.blockSize() - partial);
      }
      assert (size % context.typeFactory.blockSize() == 0);
      int messageSize = context.typeFactory.lengthFor(size);
      ItemRef dataRef = endNode.addItem("$data", new ArrayType(context.elementType, messageSize));
      ColumnAccess ref3 = context.exprBuilder.ref(dataRef, false);
      Expression data = context.exprBuilder.callNamed(TimeWindowOp.PACK_BYTES.getName(), (Expression[]) chunks.toArray());
      output.add(context.exprBuilder.assign(ref3, data));
      // set message size
      output.add(context.exprBuilder.setOutputSize(start));
    } catch (DuplicateChildException ex) {
      assert false : ex;
    }
  }

}
