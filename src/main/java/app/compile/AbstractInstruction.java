package app.compile;

import app.flow.Operand;
import app.parse.Span;
import bits.IntSet;
import opcodes.CompareOpcode;
import opcodes.OpCode;
import opcodes.OperandList;
import util.IntArraySink;

/**
 * A machine instruction: an {@link OpCode} with the address modes of its operands, the slots it
 * writes (the first of which is its destination), the slots it reads and the raw operand words the
 * resolver encodes (by default the slots read).
 * <p>
 * Subclasses override the accessors of the slots they hold; the {@link Operand} members and the
 * other names the allocator uses are served from those.
 */
public abstract class AbstractInstruction implements Operand, Cloneable {

	public static final int[] EMPTY_INTS = new int[0];

	protected final OpCode spec;

	protected final OperandList operands;

	/** Source location the instruction was compiled from. */
	private Span info = Span.NONE;

	/** For a branch, the region its target starts; set by the scheduler. */
	private int cycle = -1;

	protected AbstractInstruction(OpCode spec, OperandList operands) {
		this.spec = spec;
		this.operands = operands;
	}

	/** Returns a copy of this instruction. */
	public abstract AbstractInstruction duplicate();

	public AbstractInstruction copy() {
		return duplicate();
	}

	@Override
	public Object clone() {
		return duplicate();
	}

	@Override
	public Object cloneOrNull() {
		return clone();
	}

	/** The instruction with the inverse condition. */
	public AbstractInstruction inverted() {
		throw new IllegalStateException(spec.getMnemonic() + " has no condition to invert");
	}

	public Object invertedClone() {
		return inverted();
	}

	// ---- the operation

	public OpCode getOpcodeSpec() {
		return spec;
	}

	public Opcode getOpcode() {
		return spec.kind();
	}

	public int getOpcodeId() {
		return spec.getCode();
	}

	public CompareOpcode getCompareKind() {
		return spec.getCompareOpcode();
	}

	/** Number of cycles from the first fetch to the last write. */
	public int getSizeHint() {
		return spec.readDelay() + spec.writeDelay();
	}

	/** The slot the instruction writes first, its destination; 0 if it has none. */
	public int getCycles() {
		return getDestination();
	}

	/** Same as {@link #getCycles()}. */
	public int getLatency() {
		return getCycles();
	}

	public boolean hasSideEffects() {
		switch (getOpcode()) {
		case SET_SOCKET_STATE:
		case IOCTL:
		case SCHEDULE_TIMER:
		case SET_NANOTIME:
		case GET_NANOTIME:
		case LOG_MESSAGE:
		case HASHTABLE_PUT:
		case HASHTABLE_REMOVE:
		case EXIT:
		case SKIP:
		case SKIP_CASE:
			return true;
		default:
			return false;
		}
	}

	/** True for the instructions that end the program: exits and skips. */
	public boolean isAnchor() {
		switch (getOpcode()) {
		case EXIT:
		case SKIP:
		case SKIP_CASE:
			return true;
		default:
			return false;
		}
	}

	/** True for the instructions that leave through the exit delay. */
	public boolean isSkip() {
		return isAnchor();
	}

	/** True for an instruction that takes no cycle of its own. */
	public boolean isPseudo() {
		return getOpcode() == Opcode.NOP;
	}

	public boolean producesValue() {
		return getWrittenSlotCount() > 0;
	}

	/** True if the instruction reads operands. */
	public boolean isFetch() {
		return getReadSlotCount() > 0;
	}

	/** True if the instruction writes an index register (an address for indirect access) rather than a data slot. */
	public boolean isFixedSlot() {
		return getOpcode() == Opcode.ADD_ADDR;
	}

	public void setCycle(int cycle) {
		this.cycle = cycle;
	}

	/** For a branch, the region its target starts. */
	public int getIndex() {
		return cycle;
	}

	public Span getInfo() {
		return info;
	}

	public void setInfo(Span info) {
		this.info = info;
	}

	public void setSpan(Span span) {
		this.info = span;
	}

	@Override
	public Span getLocation() {
		return info;
	}

	// ---- written slots

	public int getWrittenSlot(int n) {
		return getWrittenSlots()[n];
	}

	public int getWrittenSlotCount() {
		return getWrittenSlots().length;
	}

	public int[] getWrittenSlots() {
		return EMPTY_INTS;
	}

	public void addWrittenSlots(IntSet out) {
		out.addAll(getWrittenSlots());
	}

	public void accept(IntSet out) {
		addWrittenSlots(out);
	}

	public void collectTargets(IntArraySink tap) {
		tap.put(getWrittenSlots());
	}

	public void setOutput(int index, int slot) {
		assert index == 0;
		setDestination(slot);
	}

	public abstract int getDestination();

	public abstract void setDestination(int slot);

	public void setDest(int slot) {
		setDestination(slot);
	}

	public AddressMode getOutputType(int index) {
		return operands.getOutputMode(index);
	}

	// ---- read slots

	public int getReadSlot(int i) {
		return getReadSlots()[i];
	}

	public int getReadSlotCount() {
		return getReadSlots().length;
	}

	public int[] getReadSlots() {
		return EMPTY_INTS;
	}

	public void setReadSlot(int index, int slot) {
		getReadSlots()[index] = slot;
	}

	public AddressMode getInputMode(int index) {
		return operands.getInputMode(index);
	}

	// ---- raw operand words

	public int getOperand(int n) {
		return getOperands()[n];
	}

	public int getOperandCount() {
		return getReadSlotCount();
	}

	public int[] getOperands() {
		return getReadSlots();
	}

	/** The address mode of raw operand word {@code index}. */
	public AddressMode getType(int index) {
		return operands.getInputMode(index);
	}

	// ---- the names the allocator uses

	public int[] operands() {
		return getOperands();
	}

	public int inputCount() {
		return getOperandCount();
	}

	public int sourceCount() {
		return getOperandCount();
	}

	public int getIntOperand(int index) {
		return getOperand(index);
	}

	public int[] initialOperands() {
		return getReadSlots();
	}

	public int operandCount() {
		return getWrittenSlotCount();
	}

	public int operandValue(int index) {
		return getWrittenSlot(index);
	}

	public int getRegister(int index) {
		return getWrittenSlot(index);
	}

	public AddressMode accessMode(int index) {
		return getOutputType(index);
	}

	public AddressMode getMode(int index) {
		return getOutputType(index);
	}

	public AddressMode getModeAt(int index) {
		return getType(index);
	}

	// ---- Operand

	@Override
	public boolean isBlock() {
		return hasSideEffects();
	}

	@Override
	public boolean isCompound() {
		return spec.isJump();
	}

	@Override
	public boolean isHeader() {
		return getOpcode() == Opcode.COPY;
	}

	@Override
	public boolean isStructured() {
		return spec.isJump();
	}

	@Override
	public boolean isEntry() {
		return false;
	}

	@Override
	public boolean isRoot() {
		return isAnchor();
	}

	@Override
	public boolean isTerminal() {
		return getOpcode() == Opcode.BR;
	}

	/** True but for the conditional branches, which head predicate nodes; a jump is a statement. */
	@Override
	public boolean isStatement() {
		return !spec.isJump() || isTerminal();
	}

	@Override
	public int getSourceCount() {
		return getWrittenSlotCount();
	}

	@Override
	public int sourceAt(int i) {
		return getWrittenSlot(i);
	}

	@Override
	public int[] getSources() {
		return getWrittenSlots();
	}

	@Override
	public void setSource(int i, int src) {
		setOutput(i, src);
	}

	@Override
	public void setDefault(int src) {
		setDestination(src);
	}

	@Override
	public int getMinIndex() {
		return getDestination();
	}

	@Override
	public void forEachSource(IntSet set) {
		addWrittenSlots(set);
	}

	@Override
	public AddressMode getKind(int sourceNum) {
		return getOutputType(sourceNum);
	}

	@Override
	public int getTargetCount() {
		return getOperandCount();
	}

	@Override
	public int countTargets() {
		return getReadSlotCount();
	}

	@Override
	public int targetAt(int i) {
		return getReadSlot(i);
	}

	@Override
	public int[] getTargets() {
		return getOperands();
	}

	@Override
	public int[] targetsView() {
		return getReadSlots();
	}

	@Override
	public void setTarget(int i, int t) {
		setReadSlot(i, t);
	}

	/** The mode of read slot {@code targetNum}; past the read operands, the indirect destination's. */
	@Override
	public AddressMode getOutKind(int targetNum) {
		AddressMode mode = operands.getInputMode(targetNum);
		return mode != null ? mode : operands.getOutputMode(0);
	}

	/**
	 * Instructions of one kind with the same opcode, operand words and written slots compute the same
	 * thing: the optimizer's work items are keyed by them (the subclasses with more state override).
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != getClass())
			return false;
		AbstractInstruction other = (AbstractInstruction) obj;
		return spec == other.spec && operands.equals(other.operands)
				&& java.util.Arrays.equals(getOperands(), other.getOperands())
				&& java.util.Arrays.equals(getWrittenSlots(), other.getWrittenSlots());
	}

	@Override
	public int hashCode() {
		return spec.hashCode() * 31 + java.util.Arrays.hashCode(getOperands());
	}

	@Override
	public String toString() {
		return spec.getMnemonic();
	}
}
