/*
 * Represents a concat instruction whose sources are groups of value pairs and whose result goes to
 * a list of target slots. The constructor flattens the groups into opIds, the first value of each
 * pair, and rawArgs, the encoded operands led by the first and last target slot. targetIndex
 * records where each read slot sits in rawArgs so setReadSlot updates both. copy() clones the
 * mutable arrays and carries over the info.
 */
package app.compile;

import java.util.Arrays;

import opcodes.OpCode;
import opcodes.OperandList;
import util.IntArraySink;

/**
 * A {@code STR_CONCAT} {@linkplain AbstractInstruction instruction}. Each source group is a
 * list of pairs whose first values are the operand ids; the result goes to the target slots.
 */
public final class ConcatPattern extends AbstractInstruction {
    private final int[] opIds;
    private final int[] groupCounts;
    private final int[] target;
    private final int[] targetIndex;
    private final int[] rawArgs;

    /**
     * Construct the concat pattern.
     * @param target the slots to set
     * @param groups the sources, each an even-length list of pairs
     */
    public ConcatPattern(int[] target, int[][] groups) {
        super(OpCode.STR_CONCAT, OperandList.NONE);
        assert groups.length > 1;
        // groupCounts[gi] becomes the number of pairs in group gi; toString walks it to print
        // opIds back in their groups.
        groupCounts = new int[groups.length];
        int count = 0;
        for (int gi = 0; gi < groups.length; gi++) {
            int[] group = groups[gi];
            assert group.length != 0;
            assert group.length % 2 == 0;
            for (int i = 0; i < group.length; i += 2, count++) {
                groupCounts[gi]++;
            }
        }

        int id = 0;
        opIds = new int[count];
        for (int[] group : groups) {
            for (int i = 0; i < group.length; i += 2, id++) {
                opIds[id] = group[i];
            }
        }

        // The caller's target array is kept as given, not copied; copy() later gives each copy its
        // own clone.
        this.target = target;
        targetIndex = new int[count];

        // Example: target {5, 6} and groups {{1, 20}, {2, 21, 3, 22}} give opIds {1, 2, 3},
        // rawArgs {5, 6, 1, 20, 2, 21, 3, 22} and targetIndex {2, 4, 6}; every entry is at least 2
        // because places 0 and 1 hold target slots.
        int[] rawArgs = new int[2 + count * 2];

        rawArgs[0] = target[0];
        rawArgs[1] = target[target.length - 1];
        int ai = 2;
        int k = 0;
        for (int[] areaOps : groups) {
            for (int j = 0; j < areaOps.length; j += 2, k++) {
                targetIndex[k] = ai;
                rawArgs[ai++] = areaOps[j + 0];
                rawArgs[ai++] = areaOps[j + 1];
            }
        }

        this.rawArgs = Arrays.copyOf(rawArgs, ai);
    }

    private ConcatPattern(
            OpCode spec,
            OperandList operands,
            int[] opIds,
            int[] groupCounts,
            int[] target,
            int[] targetIndex,
            int[] rawArgs) {
        super(spec, operands);
        this.opIds = opIds;
        this.groupCounts = groupCounts;
        this.target = target;
        this.targetIndex = targetIndex;
        this.rawArgs = rawArgs;
    }

    public ConcatPattern copy() {
        // groupCounts and targetIndex are shared because nothing writes them after construction;
        // the other arrays are cloned so later writes stay with one instruction.
        ConcatPattern copy = new ConcatPattern(
                spec,
                operands,
                opIds.clone(),
                groupCounts,
                target.clone(),
                targetIndex,
                rawArgs.clone());
        copy.setInfo(getInfo());
        return copy;
    }

    @Override public int getWrittenSlot(int index) {
        return target[index];
    }

    @Override public int getWrittenSlotCount() {
        return target.length;
    }

    @Override public int[] getWrittenSlots() {
        return target;
    }

    @Override public void collectTargets(IntArraySink tap) {
        tap.put(target);
    }

    @Override public int getSizeHint() {
        // For the eight raw values in the example above this gives 1 + 8 + 4 = 13.
        return 1 + 8 + rawArgs.length / 2;
    }

    @Override public int getOperandCount()     {
        return rawArgs.length;
    }

    @Override public int[] getOperands()       {
        return rawArgs;
    }

    /**
     * There is no single destination; results go to the target slots, and setDestination is
     * rejected by assertion.
     */
    @Override public int getDestination() {
        return 0;
    }

    @Override public int getReadSlot(int index) {
        return opIds[index];
    }

    @Override public int getReadSlotCount() {
        return opIds.length;
    }

    @Override public int[] getReadSlots() {
        return opIds;
    }

    @Override public void setDestination(int value) {
        assert false;
    }

    @Override public void setReadSlot(int index, int value) {
        // Writing rawArgs at the same time keeps the encoded operands in step with getReadSlots.
        opIds[index] = value;
        if (targetIndex[index] != 0) {
            rawArgs[targetIndex[index]] = value;
        }
    }

    @Override public String toString() {
        StringBuilder result = new StringBuilder(100);

        result.append(getOpcodeSpec().getMnemonic()).append('(');
        for (int i = 0, g = 0; i < groupCounts.length; i++) {
            result.append('[').append(opIds[g++]);
            for (int j = 1; j < groupCounts[i]; j++) {
                result.append(", ").append(opIds[g++]);
            }
            result.append("] ");
        }
        // For the example above the text is the mnemonic followed by "([1] [2, 3] => [5, 6])".
        result.append("=> [").append(target[0]);
        for (int c = 1; c < target.length; c++) {
            result.append(", ").append(target[c]);
        }
        result.append("])");
        return result.toString();
    }

    @Override public AbstractInstruction duplicate() {
        return copy();
    }

    @Override public Object clone() {
        return copy();
    }
}
