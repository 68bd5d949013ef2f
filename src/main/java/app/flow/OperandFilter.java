package app.flow;

import app.compile.AbstractInstruction;

/**
 * Decides which instructions the optimizer may move or merge.
 */
interface OperandFilter {

    /** Returns false if instr must remain at its defining site. */
    boolean canReorder(AbstractInstruction instr);

    /** Returns true if the operand is an instruction that may be reordered. */
    default boolean test(Operand operand) {
        return operand instanceof AbstractInstruction && canReorder((AbstractInstruction) operand);
    }
}
