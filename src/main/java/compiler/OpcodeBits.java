package compiler;

/**
 * Shifts are computed in int and then widened when OR-ed into the long.
 */
public class OpcodeBits {
    public static long opcodeBits(int opcode) {
        return 0xA200_0000_00L | (opcode << 7);
    }

    public static long encodeStage(final int opcode, Stage stage) {
        return opcodeBits(opcode) | (stage.index << 13);
    }

    /**
     * For example, table 2, item 3 and stage DATA add 0x800, 0x3 and 0x2000 to the opcode bits.
     */
    public static long encodeInstruction(int opcode, int table, int itemIndex, Stage stage) {
        return encodeStage(opcode, stage) | (table << 10) | itemIndex;
    }

    public static int decodeStage(long opcode) {
        return (int) ((opcode >> 7) & 0x3);
    }

    /** Encodes an opcode with its stage, as {@link #encodeStage(int, Stage)}. */
    public static long encodeStore(int opcode, Stage stage) {
        return encodeStage(opcode, stage);
    }

    /** Encodes an instruction, as {@link #encodeInstruction(int, int, int, Stage)}. */
    public static long encodeStage(int opcode, int table, int itemIndex, Stage stage) {
        return encodeInstruction(opcode, table, itemIndex, stage);
    }
}
