package alloc;

import java.util.Arrays;

/**
 * Pairs an {@link #opcode} with a set of {@link PipelineStage} {@link #operands}.
 * The {@link #operandIndices indices} specify which operand each stage uses.
 */
final class OperandPattern {
    /** Opcode 0 with the data fetch stage. */
    final static OperandPattern FETCH = new OperandPattern(0, PipelineStage.FETCH_DATA_1_2);

    /** Opcode 2 with the result writing stage. */
    final static OperandPattern WRITE = new OperandPattern(2, PipelineStage.WRITE_RESULT);

    /** Opcode 1 with the immediate opcode selection stage. */
    final static OperandPattern SELECT = new OperandPattern(1, PipelineStage.SELECT_OPCODE_IMM, 0);

    /** The opcode these operands belong to. */
    final int opcode;

    /** Pipeline stages of this operand pattern. */
    final PipelineStage[] operands;
    /**
     * Operand indices of this pattern. Each value in this array corresponds to one
     * element in {@link #operands}.
     */
    final int[] operandIndices;

    /**
     * A single stage always gets operand index 0 unless the three-argument form is used.
     */
    public OperandPattern(int opcode, PipelineStage operand) {
        this(opcode, operand, 0);
    }

    public OperandPattern(int opcode, PipelineStage operand, int operandIndex) {
        this.opcode = opcode;
        this.operands = new PipelineStage[] { operand };
        this.operandIndices = new int[] { operandIndex };
    }

    public OperandPattern(
            int opcode,
            PipelineStage op0, int operand0,
            PipelineStage op1, int operand1) {
        // Stages are checked pairwise for compatibility, but only when assertions are enabled.
        // Otherwise incompatible stages are stored without complaint.
        assert op0.isCompatibleWith(op1);
        this.opcode = opcode;
        this.operands = new PipelineStage[] { op0, op1 };
        this.operandIndices = new int[] { operand0, operand1 };
    }

    public OperandPattern(
            int opcode,
            PipelineStage op0, int operand0,
            PipelineStage op1, int operand1,
            PipelineStage op2, int operand2) {
        // Every pair among the three stages is checked, giving three checks.
        assert op0.isCompatibleWith(op1);
        assert op0.isCompatibleWith(op2);
        assert op1.isCompatibleWith(op2);
        this.opcode = opcode;
        this.operands = new PipelineStage[] { op0, op1, op2 };
        this.operandIndices = new int[] { operand0, operand1, operand2 };
    }

    public OperandPattern(
            int opcode,
            PipelineStage op0, int operand0,
            PipelineStage op1, int operand1,
            PipelineStage op2, int operand2,
            PipelineStage op3, int operand3) {
        // Every pair among the four stages is checked, giving six checks.
        assert op0.isCompatibleWith(op1);
        assert op0.isCompatibleWith(op2);
        assert op0.isCompatibleWith(op3);
        assert op1.isCompatibleWith(op2);
        assert op1.isCompatibleWith(op3);
        assert op2.isCompatibleWith(op3);
        this.opcode = opcode;
        this.operands = new PipelineStage[] { op0, op1, op2, op3 };
        this.operandIndices = new int[] { operand0, operand1, operand2, operand3 };
    }

    /** Convenience constructor. Uses operand 0 for both stages. */
    public OperandPattern(int opcode, PipelineStage op0, PipelineStage op1) {
        this(opcode, op0, 0, op1, 0);
    }

    /** Convenience constructor. Uses operand 0 for the first stage. */
    public OperandPattern(int opcode, PipelineStage op0, PipelineStage op1, int operand1) {
        this(opcode, op0, 0, op1, operand1);
    }

    /** Convenience constructor. Uses operand 0 for the first and third stage. */
    public OperandPattern(int opcode, PipelineStage op0, PipelineStage op1, int operand1, PipelineStage op2) {
        this(opcode, op0, 0, op1, operand1, op2, 0);
    }

    /** Convenience constructor. Uses operand 0 for all stages. */
    public OperandPattern(int opcode, PipelineStage op0, PipelineStage op1, PipelineStage op2) {
        this(opcode, op0, 0, op1, 0, op2, 0);
    }

    /**
     * Returns {@code true} iff the stage {@code operand} with operand index
     * {@code index} is part of the pattern.
     */
    boolean hasOperand(PipelineStage operand, int index) {
        // A match needs the same stage instance and the same index at the same position. A stage
        // that appears only with a different index does not count.
        for (int i = 0; i < operands.length; i++) {
            if (operand == operands[i] && index == operandIndices[i]) return true;
        }
        return false;
    }

    @Override public String toString() {
        // The operand indices are left out, so patterns that differ only in their indices print
        // the same.
        return "(" + opcode + ") " + Arrays.toString(operands);
    }
}
