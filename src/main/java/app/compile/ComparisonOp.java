package app.compile;

import opcodes.CompareOpcode;
import opcodes.OpCode;
import opcodes.OperandList;

/**
 * An instruction which compares two values
 */
public class ComparisonOp
    extends PairSlot {

  //---------------------------- constructors ------------------------------------

  /**
   * Create a machine instruction which compares two values
   *
   * @param comparison The kind of comparison. This should provide
   *                   all necessary detail about the nature of the comparison
   * @param inputA     The first value
   * @param inAMode    Addressing mode of the first value
   * @param inputB     The second value
   * @param inBMode    Addressing mode of the second value
   * @param outMode    Addressing mode of the result
   */
  public ComparisonOp(CompareOpcode  comparison,
                      int                 inputA,
                      AddressMode inAMode,
                      int                 inputB,
                      AddressMode inBMode,
                      AddressMode outMode) {
    // The operand list gives the result's mode first, then the modes of inputA and inputB in that
    // same order.
    super(toOpCode(comparison), OperandList.of(outMode, new AddressMode[] { inAMode, inBMode }), inputA, inputB);
  } // constructor

  /**
   * Maps each comparison kind to the machine opcode of the same name. Equality, inequality,
   * less-than and less-or-equal each exist for 64-bit integers and doubles.
   */
  private static OpCode toOpCode(CompareOpcode  opcode) {
    switch (opcode) {
      case EQ_INT64:
        return OpCode.EQ_INT64;

      case EQ_DBL:
        return OpCode.EQ_DBL;

      case NEQ_INT64:
        return OpCode.NEQ_INT64;

      case NEQ_DBL:
        return OpCode.NEQ_DBL;

      case LT_INT64:
        return OpCode.LT_INT64;

      case LT_DBL:
        return OpCode.LT_DBL;

      case LTE_INT64:
        return OpCode.LTE_INT64;

      case LTE_DBL:
        return OpCode.LTE_DBL;
    } // switch

    // Reached only for a comparison kind with no case above. The opcode is then null.
    assert false;

    return null;
  }
} // ComparisonOp
