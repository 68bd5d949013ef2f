package app.compile;

import opcodes.OpCode;
import opcodes.OperandList;

/**
 * A {@link app.compile.SingleSlot} instruction that holds a list of values.
 */
public class IndexedPattern extends SingleSlot {
    /** The values that this instruction applies to. */
    protected final int[] values;

    /**
     * Creates and initializes the instruction.
     *
     * @param operator the opcode of this instruction
     * @param operands the list of operands to the instruction
     * @param values the values this instruction applies to
     */
    public IndexedPattern(OpCode operator, OperandList operands, int... values) {
        super(operator, operands);
        // The varargs array is stored as given, so a caller passing an explicit array shares it
        // with this instruction.
        this.values = values;
    }

    /** Returns a copy of this instruction with the same depth. */
    public IndexedPattern copyIndexed() {
        // values is cloned because setReadSlot writes it. Depth is carried over so the copy prints
        // the same.
        IndexedPattern copy = new IndexedPattern(spec, operands, values.clone());
        copy.setDepth(getDepth());
        return copy;
    }

    @Override public int getReadSlot(int index) {
        return values[index];
    }

    @Override public int getReadSlotCount() {
        return values.length;
    }

    @Override public int[] getReadSlots() {
        return values;
    }

    @Override public void setReadSlot(int index, int value) {
        // A write must actually change the value, which is checked only when assertions are
        // enabled.
        assert values[index] != value;
        values[index] = value;
    }

    @Override public String toString() {
        // The capacity assumes three-digit values. Three values give 13 + 2 * 7 + 2 = 29, and the
        // builder grows if needed. At least one value is required.
        StringBuilder buffer = new StringBuilder(
                "[000] = ([000".length() +
                        "], [000".length() * (values.length - 1) +
                        "])".length());

        buffer.append("[").append(getDepth()).append("] = ")
                .append(getOpcodeSpec().getMnemonic()).append("([").append(values[0]);
        for (int i = 1; i < values.length; i++) {
            buffer.append("], [").append(values[i]);
        }
        buffer.append("])");
        return buffer.toString();
    }

    @Override public SingleSlot copy() {
        return copyIndexed();
    }

    @Override public AbstractInstruction duplicate() {
        return copyIndexed();
    }

    @Override public Object clone() {
        return copyIndexed();
    }
}
