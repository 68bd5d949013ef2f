package app.compile;

/**
 * The instructions without operands, from which an {@link InstructionFactory} hands out copies.
 */
public final class Prototype {

	/** The prototypes as {@link InstructionFactory2} makes them. */
	public static final Prototype INSTANCE = new Prototype(
			InstructionFactory2.newEmpty(),
			InstructionFactory2.newBranch(),
			InstructionFactory2.newSkip(),
			InstructionFactory2.newSkipCase(),
			InstructionFactory2.newExitBytes());

	final AbstractInstruction nop;
	final AbstractInstruction jump;
	final AbstractInstruction skip;
	final AbstractInstruction skipCase;
	final AbstractInstruction exit;

	private Prototype(AbstractInstruction nop, AbstractInstruction jump, AbstractInstruction skip,
			AbstractInstruction skipCase, AbstractInstruction exit) {
		this.nop = nop;
		this.jump = jump;
		this.skip = skip;
		this.skipCase = skipCase;
		this.exit = exit;
	}

	/** Returns prototypes of its own for a new user. */
	public Prototype copy() {
		return new Prototype(nop.duplicate(), jump.duplicate(), skip.duplicate(), skipCase.duplicate(),
				exit.duplicate());
	}
}
