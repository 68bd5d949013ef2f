package app.compile;

import opcodes.OpCode;
import opcodes.OperandList;

/**
 * A {@link PairPattern} is an instruction over two indexed operands with
 * their addressing modes.
 */
public class PairPattern extends IntPairOp {

    /**
     * Constructor that produces the pair instruction specified by the parameters.
     *
     * @param opCode the opcode of the pair instruction
     * @param index0 the index of the first operand
     * @param mode0 the addressing mode of the first operand
     * @param  index1 the index of the second operand
     * @param mode1 the addressing mode of the second operand
     */
    public PairPattern(
            OpCode opCode,
            int index0, AddressMode mode0,
            int index1, AddressMode mode1) {
        // The two-element arrays put the second operand first. Its modes and indices must stay in
        // that same order.
        super(
                opCode,
                OperandList.of(
                        new AddressMode[] { mode1, mode0 },
                        mode0,
                        mode1),
                new int[] { index1, index0 },
                new int[] { index0, index1 });
    }
}
