package opcodes;

/**
 * The layout of a 64-bit microcode word: bit 0 marks a branch word, bits 1-4 hold the condition,
 * bits 5-11 the opcode (or, in a branch word, bits 5-23 the signed branch offset), and three 12-bit
 * operand fields follow at bits 12, 24 and 36.
 */
public interface InstructionLayout {
}
