package app.flow;

import app.compile.AbstractInstruction;

/**
 * Decides which instructions may be reordered.
 *
 * Branches, copies, skips, exits and time access stay in place; hashtable
 * lookups may move; any other instruction may move when it has no side
 * effects and a non-zero latency.
 */
class InstrFilter implements OperandFilter {
    final OpBuilder compiler;
    InstrFilter(OpBuilder compiler)
    {
        this.compiler=compiler;
    }
    /** Returns false if instr must remain at its defining site. */
    public boolean canReorder(AbstractInstruction instr) {
        switch (instr.getOpcode()) {
            // Control flow, copies and skips stay in place.
            case BR:
			case COPY: case SKIP:   case SKIP_CASE:
			// Side-effect instructions — cannot be hoisted.
			case EXIT: case GET_NANOTIME: case SET_NANOTIME:
                return false;
            // Hashtable lookups may be moved.
            case HASHTABLE_GET:
			case HASHTABLE_GET_ENTRY_ADDR:
            	return true;
            default:
			return !instr.hasSideEffects() && instr.getLatency() != 0;
        }
    }
}
