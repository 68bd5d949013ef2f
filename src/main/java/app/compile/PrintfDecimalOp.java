package app.compile;

import opcodes.OpCode;
import opcodes.OperandList;

/**
 * An instruction which prints the specified integer value as a decimal value
 * into the specified slot.
 *
 */
public class PrintfDecimalOp
    extends DualSlot {

  //---------------------------- constructors ------------------------------------

  /**
   * Create an instruction which prints the specified integer value as a
   * decimal value.
   *
   * @param size     Addressing mode of the instruction's slots
   * @param output   A slot with room for the decimal representation of the
   *                 specified value
   * @param value    The value to print
   */
  public PrintfDecimalOp(OperandList  size,
                         int                output,
                         int                value) {

    super(OpCode.PRINTF_DECIMAL_INTEGER, size, output);

    // The value goes into the second slot directly, and the output is passed to the superclass
    // constructor.
    slots[1] = value;
  } // constructor

  //---------------------------- public methods ------------------------------------

  @Override
  public int getOperandCount() {
    // The count is fixed at two, the output slot and the value, whatever operand list was given.
    return 2;
  }
} // class
