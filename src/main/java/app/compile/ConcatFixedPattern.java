/*
 * Represents a fixed-message concat instruction whose sources are groups of value pairs. The
 * constructor flattens the groups into opIds, the first value of each pair, and rawArgs, the
 * encoded operands led by the first and last caller target slot. targetIndex records where each
 * read slot sits in rawArgs, so setReadSlot keeps both in step. The written slots are the caller's
 * targets plus three trailing values, and copy() clones the mutable arrays while sharing those
 * fixed after construction.
 */
package app.compile;

import java.util.Arrays;

import opcodes.OpCode;
import opcodes.OperandList;
import util.IntArraySink;

/**
 * A {@code STR_CONCAT_FIXMSG} instruction. Like {@link ConcatPattern}, but three
 * extra values are appended after the target slots.
 */
public final class ConcatFixedPattern extends AbstractInstruction {
    private final int[] opIds;
    private final int[] groupCounts;
    private final int[] target;
    private final int targetLength;
    private final int[] rawArgs;
    /**
     * Position in rawArgs of each read slot's copy; every entry is at least 2 because places 0 and
     * 1 hold target slots.
     */
    private final int[] targetIndex;

    /**
     * Creates and initializes the {@code ConcatFixedPattern} instruction with the
     * specified parameters.
     *
     * @param target the target slots
     * @param concatCount appended third after the targets
     * @param length appended first after the targets
     * @param axis appended second after the targets
     * @param groups the sources, each an even-length list of pairs
     */
    public ConcatFixedPattern(
            int[] target,
            int concatCount,
            int length,
            int axis,
            int[][] groups) {
        super(OpCode.STR_CONCAT_FIXMSG, OperandList.NONE);
        assert groups.length > 1;
        // groupCounts[gi] ends as the number of pairs in group gi and count as the total pairs;
        // toString uses groupCounts to regroup opIds.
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

        int k = 0;
        opIds = new int[count];
        for (int[] group : groups) {
            for (int i = 0; i < group.length; i += 2, k++) {
                opIds[k] = group[i];
            }
        }

        this.targetLength = target.length;
        this.target = Arrays.copyOf(target, this.targetLength + 3);
        this.target[target.length + 0] = length;
        this.target[target.length + 1] = axis;
        this.target[target.length + 2] = concatCount;

        targetIndex = new int[count];

        // Example: target {7, 8, 9} and groups {{1, 10, 2, 11}, {3, 12}} give opIds {1, 2, 3},
        // groupCounts {2, 1}, this.target {7, 8, 9, length, axis, concatCount}, rawArgs {7, 9, 1,
        // 10, 2, 11, 3, 12} and targetIndex {2, 4, 6}.
        int[] rawArgs = new int[2 + count * 2];

        rawArgs[0] = target[0];
        // Here target is the constructor argument, so rawArgs holds the last caller-supplied slot,
        // not an appended value.
        rawArgs[1] = target[target.length - 1];
        int ai = 2;
        k = 0;
        for (int[] areaOps : groups) {
            for (int j = 0; j < areaOps.length; j += 2, k++) {
                targetIndex[k] = ai;
                rawArgs[ai++] = areaOps[j + 0];
                rawArgs[ai++] = areaOps[j + 1];
            }
        }

        this.rawArgs = Arrays.copyOf(rawArgs, ai);
    }

    private ConcatFixedPattern(
            OpCode spec,
            OperandList operands,
            int[] opIds,
            int[] groupCounts,
            int[] target,
            int targetLength,
            int[] rawArgs,
            int[] targetIndex) {
        super(spec, operands);
        this.opIds = opIds;
        this.groupCounts = groupCounts;
        this.target = target;
        this.targetLength = targetLength;
        this.rawArgs = rawArgs;
        this.targetIndex = targetIndex;
    }

    public ConcatFixedPattern copy() {
        // groupCounts and targetIndex are shared because nothing writes them after construction;
        // the other arrays are cloned so later writes, such as setReadSlot, stay with one
        // instruction.
        ConcatFixedPattern copy = new ConcatFixedPattern(
                spec,
                operands,
                opIds.clone(),
                groupCounts,
                target.clone(),
                targetLength,
                rawArgs.clone(),
                targetIndex);
        copy.setInfo(getInfo());
        return copy;
    }

    @Override public int getWrittenSlot(int index) {
        return target[index];
    }

    @Override public int getWrittenSlotCount() {
        // The count includes the three appended values, giving targetLength + 3.
        return target.length;
    }

    @Override public int[] getWrittenSlots() {
        return target;
    }

    @Override public void collectTargets(IntArraySink tap) {
        tap.put(target);
    }

    @Override public int getSizeHint() {
        // For the eight raw values in the example above this gives 12 + 4 + 2 = 18.
        return 12 + rawArgs.length / 2 + 2;
    }

    @Override public int getOperandCount() {
        return rawArgs.length;
    }

    @Override public int[] getOperands() {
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
        assert (false);
    }

    @Override public void setReadSlot(int index, int value) {
        // The read slot and its copy in rawArgs change together so the encoded operands match
        // getReadSlots.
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
        // With the example above the text is the mnemonic followed by "([1, 2] [3] => [7, 8, 9]
        // [length] [axis] [concatCount])", each appended value in its own brackets.
        result.append("=> [").append(target[0]);
        for (int c = 1; c < this.targetLength; c++) {
            result.append(", ").append(target[c]);
        }
        result.append("]");
        if (this.targetLength < target.length) {
            int c = this.targetLength;
            result.append(" [").append(target[c++]).append("]");
            while (c < target.length) {
                result.append(" [").append(target[c++]).append("]");
            }
        }
        result.append(")");
        return result.toString();
    }

    @Override public AbstractInstruction duplicate() {
        return copy();
    }

    @Override public Object clone() {
        return copy();
    }
}
