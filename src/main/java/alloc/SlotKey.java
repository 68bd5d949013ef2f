package alloc;

import app.compile.AbstractInstruction;
import app.compile.Opcode;

/**
 * A typed tuple of an instruction's opcode, operand count and target count,
 * usable as a key in a hash map.
 */
class SlotKey {
    final Opcode pattern;
    final int index;
    final int count;

    /**
     * Create a key.
     *
     * @param instr the instruction to describe
     */
    SlotKey(AbstractInstruction instr) {
        // The three values are read once here. Later changes to the instruction do not change the
        // key.
        this.pattern = instr.getOpcode();
        this.index = instr.getReadSlotCount();
        this.count = instr.getWrittenSlotCount();
    }

    @Override public boolean equals(Object obj) {
        // Comparing against anything other than a SlotKey throws ClassCastException, and the
        // opcode must be non-null.
        SlotKey that = (SlotKey) obj;
        return this.pattern.equals(that.pattern)
                && this.index == that.index
                && this.count == that.count;
    }

    @Override public int hashCode() {
        // This hashes the same three fields that equals compares, so equal keys always hash
        // equally.
        return (pattern.hashCode() * 31 + index) * 31 + count;
    }
}
