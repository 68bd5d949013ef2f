package app.compile;

import opcodes.OpCode;

/**
 * A {@code TrimPattern} is a {@code STR_TRIM} instruction.
 */
public final class TrimPattern extends IntPairOp {
    /**
     * Creates and initializes the {@link TrimPattern} instruction with the
     * specified parameters.
     *
     * @param output the target of the operation
     * @param inputs the source of the operation
     */
    public TrimPattern(int[] output, int[] inputs) {
        super(OpCode.STR_TRIM, output, inputs);
    }

    public TrimPattern copy() {
        // Both arrays are cloned, so the copy and the original never share slot storage.
        return new TrimPattern(outputs.clone(), inputs.clone());
    }

    @Override public int getSizeHint() {
        // With 4 input values and 2 outputs, the hint is 2 + 1 + 10 + 2 + 2 = 17.
        return inputs.length / 2 + 1
                + 5 + 5
                + outputs.length
                + 2;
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
