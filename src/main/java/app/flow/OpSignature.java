/*
 * Describes an operation by its operator and an ordered operand pair, as Region.describe builds
 * it.
 */
package app.flow;

class OpSignature {
	final BinaryOp op;
	final int[] operands;

	OpSignature(final GraphNode cfg, final BinaryOp op, final int[] pair) {
		this.op = op;
		this.operands = pair;
	}

	/**
	 * Compares operator identity and both operands position by position, so a pair with swapped
	 * operands and the same operator does not match.
	 */
	boolean sameAs(final OpSignature s) {
		return op == s.op
				&& operands[0] == s.operands[0]
				&& operands[1] == s.operands[1];
	}

	boolean uses(final int i) {
		return operands[0] == i || operands[1] == i;
	}
}
