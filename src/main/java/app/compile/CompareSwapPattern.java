/*
 * Builds a four-operand swap instruction from a compare opcode: swapOf maps each of the eight
 * int64 and double comparisons to its SWAP_ opcode, and the constructor passes IntPairOp an
 * operand list of all four modes, led by operands 3 and 2 in reversed order, plus index arrays in
 * those same two orders.
 */
package app.compile;

import opcodes.CompareOpcode;
import opcodes.OpCode;
import opcodes.OperandList;

public class CompareSwapPattern extends IntPairOp {
    private static OpCode swapOf(CompareOpcode opcode) {
        switch (opcode) {
            case LT_DBL:
                return OpCode.SWAP_LT_DBL;
            case LTE_INT64:
                return OpCode.SWAP_LTE_INT64;
            case LTE_DBL:
                return OpCode.SWAP_LTE_DBL;
            case LT_INT64:
                return OpCode.SWAP_LT_INT64;
            case EQ_INT64:
                return OpCode.SWAP_EQ_INT64;
            case EQ_DBL:
                return OpCode.SWAP_EQ_DBL;
            case NEQ_INT64:
                return OpCode.SWAP_NEQ_INT64;
            case NEQ_DBL:
                return OpCode.SWAP_NEQ_DBL;
            // Any other compare opcode trips the assertion.
            default:
                assert false;
                return null;
        }
    }

    public CompareSwapPattern(
            CompareOpcode opcode,
            int index0, AddressMode mode0,
            int index1, AddressMode mode1,
            int index2, AddressMode mode2,
            int index3, AddressMode mode3) {
        // Operands 3 and 2 come reversed both in the leading mode array and in the first index
        // array, so their positions match.
        super(
                swapOf(opcode),
                OperandList.of(
                        new AddressMode[] { mode3, mode2 },
                        mode0,
                        mode1,
                        mode2,
                        mode3),
                new int[] { index3, index2 },
                new int[] { index0, index1, index2, index3 });
    }
}
