package app.compile;

import opcodes.OpCode;

/**
 * A {@code STR_RSHIFT} {@linkplain AbstractInstruction instruction}. Each input is
 * paired with a flag; the first input's flag also has bit 8 set.
 */
public final class ShiftPattern extends IntPairOp {
    private static int[] withFlag(int[] inputs, int flag) {
        // The flag must stay below 8 so it never overlaps bit 3, which marks the first input.
        // Inputs {a, b} with flag 3 become {a, 11, b, 3}.
        assert flag < 8;
        int[] result = new int[inputs.length * 2];
        // There must be at least one input.
        result[0] = inputs[0];
        result[1] = 8 | flag;
        for (int i = 1; i < inputs.length; i++) {
            result[i * 2] = inputs[i];
            result[i * 2 + 1] = flag;
        }
        return result;
    }

    /** Private constructor: takes inputs that are already paired with their flags. */
    private ShiftPattern(int[] output, int[] inputs) {
        // Inputs passed here are stored as already paired, so copying does not add the flag bits a
        // second time.
        super(OpCode.STR_RSHIFT, output, inputs);
    }

    /**
     * Creates and initializes the {@code ShiftPattern} instruction with the
     * specified parameters.
     *
     * @param output the output slots
     * @param inputs the input slots
     * @param shift flag below 8 paired with each input
     */
    public ShiftPattern(int[] output, int[] inputs, int shift) {
        super(OpCode.STR_RSHIFT, output, withFlag(inputs, shift));
        // This check can only run after super, so it compares against the original, unpaired input
        // count.
        assert output.length >= inputs.length;
    }

    /** Returns a copy of this instruction. */
    public ShiftPattern copy() {
        return new ShiftPattern(outputs.clone(), inputs.clone());
    }

    @Override public int getSizeHint() {
        // inputs holds pairs, so inputs.length / 2 is the number of inputs.
        return 2 + spec.getBaseSize() + 2 + inputs.length / 2 - 1;
    }

    @Override public IntPairOp duplicatePair() {
        return copy();
    }

    @Override public AbstractInstruction duplicate() {
        return copy();
    }

    @Override public Object clone() {
        return copy();
    }
}
