package alloc;

public enum PipelineStage {
    DELAY_BRANCH,
    DELAY_EXIT,

    FETCH_DATA_1,
    FETCH_DATA_2,
    FETCH_DATA_1_2,
    FETCH_STRING,
    FETCH_BYTE_ARRAY,
    FETCH_PTR_1_2,
    FETCH_IMM_2,
    FETCH_IMM_1_AS_3,


    SELECT_OPCODE,
    SELECT_OPCODE_IMM,

    WRITE_RESULT,
    SET_CONDITION_FLAGS,
    BRANCH,
    BRANCH_1OP_BACK,
    SELECT_EVAL_COND_RESULT,
    EOP,

    NO_OVERLAP_STR,
    NO_OVERLAP_DIV_INT,
    NO_OVERLAP_OUT,
    NO_OVERLAP_EOP,
    NO_OVERLAP_LOG_AND_SOCKET,
    WAIT_MEM_READ_COMPLETE
    ;

    private final long bit;
    // per stage, the bits of the stages it cannot be combined with
    private static long[] conflictMasks;

    static {
        long fetchMask = FETCH_DATA_1.bit | FETCH_DATA_2.bit | FETCH_DATA_1_2.bit
            | FETCH_STRING.bit | FETCH_BYTE_ARRAY.bit | FETCH_PTR_1_2.bit | FETCH_IMM_2.bit
            | WAIT_MEM_READ_COMPLETE.bit;
        conflictMasks = new long[PipelineStage.values().length];
        conflictMasks[DELAY_BRANCH.ordinal()] = DELAY_BRANCH.bit
                | BRANCH.bit | BRANCH_1OP_BACK.bit | SELECT_OPCODE.bit | SELECT_OPCODE_IMM.bit | WAIT_MEM_READ_COMPLETE.bit;
        conflictMasks[DELAY_EXIT.ordinal()] = DELAY_EXIT.bit | WRITE_RESULT.bit | SELECT_OPCODE.bit | SELECT_OPCODE_IMM.bit
                | WAIT_MEM_READ_COMPLETE.bit | FETCH_IMM_1_AS_3.bit;
        conflictMasks[FETCH_DATA_1.ordinal()] = fetchMask & ~(FETCH_DATA_2.bit | FETCH_IMM_2.bit);
        conflictMasks[FETCH_DATA_2.ordinal()] = fetchMask & ~(FETCH_DATA_1.bit);
        conflictMasks[FETCH_DATA_1_2.ordinal()] = fetchMask;
        conflictMasks[FETCH_STRING.ordinal()] = fetchMask;
        conflictMasks[FETCH_BYTE_ARRAY.ordinal()] = fetchMask;
        conflictMasks[FETCH_PTR_1_2.ordinal()] = fetchMask;
        conflictMasks[FETCH_IMM_2.ordinal()] = fetchMask & ~(FETCH_DATA_1.bit);
        conflictMasks[SELECT_OPCODE.ordinal()] = SELECT_EVAL_COND_RESULT.bit | SELECT_OPCODE.bit | SELECT_OPCODE_IMM.bit // Only one opcode can be selected at a time
                   | DELAY_BRANCH.bit | DELAY_EXIT.bit
                   | BRANCH.bit
                   | BRANCH_1OP_BACK.bit
                   | WAIT_MEM_READ_COMPLETE.bit;
        conflictMasks[SELECT_OPCODE_IMM.ordinal()] = conflictMasks[SELECT_OPCODE.ordinal()];

        conflictMasks[WRITE_RESULT.ordinal()] = WRITE_RESULT.bit
                | BRANCH.bit | BRANCH_1OP_BACK.bit
                | DELAY_EXIT.bit | WAIT_MEM_READ_COMPLETE.bit
                | FETCH_IMM_1_AS_3.bit;
        conflictMasks[FETCH_IMM_1_AS_3.ordinal()] = conflictMasks[WRITE_RESULT.ordinal()];
        conflictMasks[SET_CONDITION_FLAGS.ordinal()] = SET_CONDITION_FLAGS.bit;
        conflictMasks[BRANCH.ordinal()] =
                WRITE_RESULT.bit |  BRANCH.bit
                | BRANCH_1OP_BACK.bit
                | SELECT_OPCODE.bit | SELECT_OPCODE_IMM.bit | DELAY_BRANCH.bit
                | WAIT_MEM_READ_COMPLETE.bit
                | FETCH_IMM_1_AS_3.bit;
        conflictMasks[BRANCH_1OP_BACK.ordinal()] = conflictMasks[BRANCH.ordinal()] & ~WAIT_MEM_READ_COMPLETE.bit;


        conflictMasks[SELECT_EVAL_COND_RESULT.ordinal()] = SELECT_EVAL_COND_RESULT.bit | SELECT_OPCODE.bit | SELECT_OPCODE_IMM.bit
                | WAIT_MEM_READ_COMPLETE.bit;

        conflictMasks[EOP.ordinal()] = NO_OVERLAP_EOP.bit;
        conflictMasks[NO_OVERLAP_EOP.ordinal()] = EOP.bit;

        conflictMasks[NO_OVERLAP_STR.ordinal()] = NO_OVERLAP_STR.bit;

        conflictMasks[NO_OVERLAP_DIV_INT.ordinal()] = NO_OVERLAP_DIV_INT.bit;
        conflictMasks[NO_OVERLAP_OUT.ordinal()] = NO_OVERLAP_OUT.bit;
        conflictMasks[NO_OVERLAP_LOG_AND_SOCKET.ordinal()] = NO_OVERLAP_LOG_AND_SOCKET.bit;

        // conflicts with everything except SET_CONDITION_FLAGS and BRANCH_1OP_BACK
        conflictMasks[WAIT_MEM_READ_COMPLETE.ordinal()] = ~(0L) & ~SET_CONDITION_FLAGS.bit & ~BRANCH_1OP_BACK.bit;

    }

    private PipelineStage() {
        assert ordinal() < 64;
        this.bit = ((long) 1) << ordinal();
    }

    public final boolean isCompatibleWith(PipelineStage other) {
        return (conflictMasks[ordinal()] & other.bit) == 0L;
    }

    public final boolean isFetch() {
        switch (this) {
            case FETCH_DATA_1:
            case FETCH_DATA_2:
            case FETCH_DATA_1_2:
            case FETCH_STRING:
                return true;
        }
        return false;
    }

    public final boolean isWriteResult() {
        return bit == WRITE_RESULT.bit;
    }
}
