package session;

import app.workflow.ElementList;
import app.workflow.EndNode;
import app.workflow.FailureException;
import app.workflow.FlowElement;
import app.workflow.FlowHost;
import app.workflow.ItemRef;
import app.workflow.LoopValue;
import app.workflow.ValueSource;
import app.workflow.WorkflowException;
import codegen.CompileException;
import codegen.CompilerContext;
import expr.ArrayInitializer;
import expr.ColumnAccess;
import expr.ConstructorCall;
import expr.Expression;
import expr.LongLiteral;
import expr.Symbol;
import expr.WrapExpression;
import session2.EncodingType;
import types.ArrayType;

import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds unaligned binary sources from a word array, extracting each field by its bit range.
 */
class WideArrayRewriter extends SizeCalculator {

  public WideArrayRewriter(CompilerContext ctx) {
    super(ctx);
  }

  protected
  void splitWideArray(ValueSource source) throws FailureException {
    // declare a new symbol that can hold the data

    FlowHost parent = source.getHost ();
    // Named after the source plus "$unaligned", made unique in the host, and reading from the same
    // adapter.
    ValueSource tempNode = parent.getNodeType (parent.uniqueName (source.name () + "$unaligned"));
    tempNode.setSourceRef (source.getSourceRef ());
    EndNode endNode = parent.createFlowNode("$temp", null, null);
    endNode.setSource(tempNode);
    int wordsNeeded = alignedSize((FlowElement) source);
    LoopValue val = tempNode.declareValue (dataLabel, new ArrayType(typeFactory.getWordType(), wordsNeeded));

    // Byte offset of the next field; fields are packed back to back with no padding.
    int write_offset = 0;
    List exprs = new ArrayList(source.size());
    // for each value in the source, add an item to the end node

    // values that overflow a word have to be shifted into the next element,
    // so the values we are reading are aligned first

    for (LoopValue srcval : (List<LoopValue>) source.getLoopValues()) {
      int width = srcval.getType ().getSizeIn (typeFactory, true);
      ItemRef ref = endNode.addItem (srcval.getName (), srcval.getType ());
      if (srcval.getType().isScalar())
      {
        Expression rval = buildSegments (val, write_offset, width);
        if (!rval.getType().equals(ref.getType()))
          rval = new WrapExpression(rval, ref.getType());
        exprs.add(expressions.assignAction (expressions.ref (ref, false), rval));
      }
      else // we have to do this for each one!!!
      {
        // build an array with segments in it!
        int loops = typeFactory.countFor(width);
        ArrayType aType = new ArrayType(typeFactory.getWordType(), loops);
        List elements = new ArrayList(loops);
        // for each segment build an expression
        int word_width = typeFactory.getWordType ().getSizeIn (typeFactory,true);
        int srcremaining = width;
        for (int i = 0; i < loops; i++) {
          // build the next segment here
          int segwidth = Math.min (word_width, srcremaining);
          elements.add(buildSegments(val, write_offset + i * word_width, segwidth));
          srcremaining -= word_width;
        }
        ArrayInitializer array = new ArrayInitializer (aType, elements);
        Expression arrayBuilder = new ConstructorCall (array);
        if (!arrayBuilder.getType ().equals (ref.getType ()))
          arrayBuilder = new WrapExpression (arrayBuilder, ref.getType ());
        exprs.add (expressions.assignAction (expressions.ref (ref,false),arrayBuilder));
      }
      write_offset += width;
    }
    endNode.setBody (new ElementList(exprs));
    parent.replaceNode(source, endNode);
  }

  /**
   * Negative shift moves left, positive shifts right unsigned, zero leaves the masked word as is.
   */
  protected Expression buildLongPart(ColumnAccess arr, int shift, long mask, int segment) {
    Expression zed = expressions.extract(arr, segment);
    zed = expressions.bitAnd (zed, LongLiteral.of(mask));
    if (shift == 0)  //< no change
      return zed;
    else {
      if (shift < 0)
        return expressions.shiftLeft(zed, LongLiteral.of(-shift));
      else
        return expressions.unsignedShiftRight (zed,LongLiteral.of(shift));
    }
  }

  /**
   * This method builds an expression that extracts the symbol value from the
   * start location to the end location.  It aligns multi-segment expressions
   * using shifts.
   *
   * @param symbol - symbol/expression with a set of segments
   * @param start - start offset in BYTES
   * @param len - length of the value to extract in BYTES
   * @return the or() of all of the terms
   */
  protected Expression buildSegments(Symbol symbol, int start, int len) {
    // generate a set of mask operations that extract the values and shift them properly
    start *= 8;
    len *= 8;
    // e.g. start 5 and len 6 bytes with 64-bit words: 40 and 48 bits, low_mod 40, low_div 0, high
    // 88, high_div 2.
    int low_mod = start % wordBits;
    int low_div = start / wordBits;
    int high = start + len;
    // must round up to get the right number of words
    int high_div = ((high + wordBits - 1) / wordBits) - low_div;
    long mask_val = (1l << Math.min(wordBits - low_mod, len)) - 1; // a full-word shift yields an empty mask
    // In that example the first mask is 24 bits wide, moved to bits 40 to 63 of word 0.
    mask_val <<= low_mod;
    int bits_used = Math.min(wordBits - low_mod,len); // this is what we've covered so far
    ColumnAccess arr = expressions.extract(symbol, true);
    Expression expr = null;
    // A zero mask means the whole word is wanted, so it is read without masking.
    if (mask_val == 0)
      expr = expressions.extract (arr,low_div);
    else
      expr = buildLongPart(arr, low_mod, mask_val, low_div);
    // Later words are masked, shifted left and or-ed in.
    for (int i = 1; i < high_div; i++) {
      // we need to precalculate the masks here for each value
      int mask_len = wordBits - bits_used;
      bits_used += mask_len;
      mask_val = (1l << mask_len) - 1;
      mask_val <<= (wordBits - bits_used);
      int shift = wordBits - mask_len;
      if (mask_val == 0)
        expr = expressions.extract (arr, low_div + i);
      else
        expr = expressions.bitOr (expr, buildLongPart (arr, -shift, mask_val, low_div + i));
    }
    return expr;
  }

  public void rewrite(ValueSource source) {
    try {
      // binary-encoded sources that are not aligned get split into word segments
      if (source.getSourceRef ().getFormat () == EncodingType.BIN && !isAligned (source))
        try {
          splitWideArray(source);
        } catch (WorkflowException e) {
          throw new CompileException(e);
        }
    } catch (Throwable unit) {
      // Every throwable, including the wrapped CompileException, is rethrown unchanged and
      // undeclared.
      throw sneakyThrow(unit);
    }
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is erased, so checked exceptions pass without a throws clause; this never returns
    // normally.
    throw (T) thrown;
  }
}
