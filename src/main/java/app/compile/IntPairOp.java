package app.compile;

import java.util.Arrays;
import bits.IntSet;
import opcodes.OpCode;
import opcodes.OperandList;

/**
 * A machine instruction with integer input and output slots
 *
 */
public class IntPairOp
    extends AbstractInstruction {

  // output slots
  protected final int[]  outputs;
  protected final int[]  inputs;

  //---------------------------- constructors ------------------------------------

  public IntPairOp(OpCode opcode,
                   int    output,
                   int... inputs) {
    // A single output is wrapped in a one-element array.
    this(opcode,
         new int[] { output },
         inputs);
  }

  protected IntPairOp(OpCode      opcode,
                      int []      outputs,
                      int[]       inputs) {
    this(opcode, OperandList.NONE, outputs, inputs);
  }

	/**
	 * Create an instruction with the given input and output slots. An odd
	 * number of inputs is padded to an even one by repeating the last input.
	 * @param opcode The instruction to put
	 * @param operands Describes the addressing mode for the instruction args
	 * @param outputs Slots into which the results should be placed
	 * @param inputs  The input slots
	 */
  protected IntPairOp(OpCode       opcode,
                      OperandList  operands,
                      int []       outputs,
                      int[]        inputs) {
    super(opcode, operands);

    this.outputs = outputs;

    // An even-length array, including an empty one, is kept as passed, so it is shared with the
    // caller. An odd one is replaced by a padded copy; for example {4, 7, 9} becomes {4, 7, 9, 9}.
    if (inputs.length % 2 == 0)
      this.inputs  = inputs;
    else {
      // The copy's extra element starts as zero and is overwritten on the next line.
      this.inputs = Arrays.copyOf(inputs, 1 + inputs.length);

      this.inputs[inputs.length] = inputs[inputs.length - 1];
    } // else
  } // constructor

  //---------------------------- public clonable methods ------------------------------------

  /**
   * Create a copy of this {@link AbstractInstruction}
   *
   *
   */
  public IntPairOp duplicate2() {
    // Both slot arrays are cloned, so setOutput or setReadSlot on the copy leaves this instruction
    // unchanged. The info is carried over.
    final IntPairOp  result = new IntPairOp(spec, operands,
                                            this.outputs.clone(), this.inputs.clone());

    result.setInfo(this.getInfo());

    return result;
  } // duplicate2

  /**
   * Create a copy of this {@link IntPairOp}
   */
  public IntPairOp duplicatePair() {
    return duplicate2();
  }

  //---------------------------- public methods ------------------------------------

  @Override
	public int getWrittenSlot(
	    int pos) {
    return outputs[pos];
	} // getOutput

  @Override
  public int getWrittenSlotCount() {
    return outputs.length;
  }

  @Override
  public int[]  getWrittenSlots() {
    // This returns the internal array, so writes to it change this instruction.
    return outputs;
  }

  @Override
  public void  accept(IntSet outSet) {
    outSet.addAll(outputs);
  }

  @Override
  public int getDestination() {
    // This instruction has no destination, so the value is always 0.
    return 0;
  } // getDepth

  @Override
  public int getReadSlot(
      int pos) {
    return inputs[pos];
  } // getInput

  @Override
  public int getReadSlotCount() {
    return inputs.length;
  }

  @Override
  public int[]  getReadSlots() {
    return inputs;
  }

  @Override
	public void setOutput(
	          int pos,
	          int r) {
    outputs[pos] = r;
	} // setOutput

  @Override
  public void setDestination(
      int depth) {
    // This must never be called. When assertions are disabled, it does nothing.
    assert false;
  } // setDepth


  @Override
  public void setReadSlot(
      int pos,
      int r) {
    inputs[pos] = r;
  } // setInput

  @Override
  public String toString() {
    final StringBuilder  tmp = new StringBuilder(128);

    tmp.append(spec.getMnemonic()).append("(");

    // Each operand is printed as a bare number when its mode is null or direct, and in brackets
    // otherwise. An empty list prints "void".
    if (inputs.length > 0)
      for (int idx = 0, lim = inputs.length -1; ; idx += 1) {
        final AddressMode am = getType(idx);

        if (am == null || am.isDirect())
          tmp.append(inputs[idx]);
        else
          tmp.append("[").append(inputs[idx]).append("]");

        // The loop breaks before the separator, so no trailing comma is printed.
        if (idx == lim)
          break;

        tmp.append(", ");
      } // for
    else
      tmp.append("void");

    tmp.append(" => ");

    if (outputs.length > 0)
      for (int idx = 0, lim = outputs.length -1; ; idx += 1) {
        final AddressMode am = getOutputType(idx);

        if (am == null || am.isDirect())
          tmp.append(outputs[idx]);
        else
          tmp.append("[").append(outputs[idx]).append("]");

        if (idx == lim)
          break;

        tmp.append(", ");
      } // for
    else
      tmp.append("void");

    tmp.append(")");

    return tmp.toString();
  } // toString


  /**
   * Create a copy of this {@link AbstractInstruction}
   *
   *
   */
  @Override
  public AbstractInstruction duplicate() {
    return duplicate2();
  }

  //---------------------------- public clonable methods ------------------------------------

  @Override
  public Object clone() {
    return duplicate2();
  }
} // class
