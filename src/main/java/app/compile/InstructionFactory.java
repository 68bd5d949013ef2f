package app.compile;

import expr.BinaryOp;
import expr.ConversionType;
import expr.TimeWindowOp;
import expr.UnaryOp;
import types.DataType;

/**
 * The instruction factory a compilation works with: it makes the instructions of
 * {@link InstructionFactory2}, and copies of its {@link Prototype}s for those without operands.
 */
public class InstructionFactory {

	private final Prototype prototype;

	public InstructionFactory(Prototype prototype) {
		this.prototype = prototype;
	}

	// ---- without operands

	/**
	 * The operand of the entry node of a new program's flow graph, which ends every path of the
	 * program: an exit, as the entry of {@link app.flow.Structurer}'s graphs is an exit statement.
	 */
	public AbstractInstruction getRoots() {
		return nullReturn();
	}

	public AbstractInstruction nop() {
		return prototype.nop.duplicate();
	}

	public AbstractInstruction jump() {
		return prototype.jump.duplicate();
	}

	/** Ends the program without output. */
	public AbstractInstruction voidInstr() {
		return prototype.skip.duplicate();
	}

	/** Ends the program without output and goes on with the next case of its section. */
	public AbstractInstruction skipCase() {
		return prototype.skipCase.duplicate();
	}

	/**
	 * The jump that ends a clause whose target is set later (to the node after the conditional),
	 * e.g. at the end of the then-clause of an if-else.
	 */
	public AbstractInstruction createEmpty() {
		return jump();
	}

	/** Ends the program with its output. */
	public AbstractInstruction nullReturn() {
		return prototype.exit.duplicate();
	}

	// ---- arithmetic

	public AbstractInstruction abs(DataType type, int value, AddressMode valueMode, AddressMode destMode) {
		return InstructionFactory2.newAbs(type, value, valueMode, destMode);
	}

	public AbstractInstruction binary(BinaryOp op, DataType type, int left, AddressMode leftMode, int right,
			AddressMode rightMode, AddressMode destMode) {
		return InstructionFactory2.newBinary(op, type, left, leftMode, right, rightMode, destMode);
	}

	public AbstractInstruction unary(UnaryOp op, DataType type, int value, AddressMode valueMode,
			AddressMode destMode) {
		return InstructionFactory2.newUnary(op, type, value, valueMode, destMode);
	}

	public AbstractInstruction sqrt(int value, AddressMode valueMode, AddressMode destMode) {
		return InstructionFactory2.newSqrt(value, valueMode, destMode);
	}

	public AbstractInstruction indirect(int base, int offset) {
		return InstructionFactory2.newAddAddr(base, offset);
	}

	public AbstractInstruction move(int source, AddressMode sourceMode, int dest, AddressMode destMode) {
		return InstructionFactory2.newCopy(source, sourceMode, dest, destMode);
	}

	public AbstractInstruction swap(int first, AddressMode firstMode, int second, AddressMode secondMode) {
		return InstructionFactory2.newSwapOp(first, firstMode, second, secondMode);
	}

	// ---- conversions

	public AbstractInstruction convert(ConversionType op, DataType type, int value, AddressMode valueMode,
			AddressMode destMode) {
		return InstructionFactory2.newCast(op, type, value, valueMode, destMode);
	}

	public AbstractInstruction toStringWord(DataType type, int word, int value, AddressMode valueMode,
			AddressMode destMode) {
		return InstructionFactory2.newToString(type, word, value, valueMode, destMode);
	}

	public AbstractInstruction fromStringWords(DataType type, int[] words) {
		return InstructionFactory2.newStringCast(type, words);
	}

	/** Formats a timestamp through a pattern mask (TIMESTAMP_TO_STR). */
	public AbstractInstruction mask(int value, AddressMode valueMode, int mask, AddressMode destMode) {
		return InstructionFactory2.newTimestampToStr(value, valueMode, mask, destMode);
	}

	public AbstractInstruction printfDigits(int value, AddressMode valueMode, int format, AddressMode destMode) {
		return InstructionFactory2.newSelect(value, valueMode, format, destMode);
	}

	// ---- comparisons

	public AbstractInstruction compare(BinaryOp op, DataType type, int left, AddressMode leftMode, int right,
			AddressMode rightMode) {
		return InstructionFactory2.newComparison(op, type, left, leftMode, right, rightMode);
	}

	public AbstractInstruction select(BinaryOp op, DataType type, int left, AddressMode leftMode, int right,
			AddressMode rightMode, int ifTrue, AddressMode trueMode, int ifFalse, AddressMode falseMode,
			AddressMode destMode) {
		return InstructionFactory2.newConditionalJump(op, type, left, leftMode, right, rightMode, ifTrue, trueMode,
				ifFalse, falseMode, destMode);
	}

	public AbstractInstruction swapIf(BinaryOp op, DataType type, int left, AddressMode leftMode, int right,
			AddressMode rightMode, int first, AddressMode firstMode, int second, AddressMode secondMode) {
		return InstructionFactory2.newCompareSwap(op, type, left, leftMode, right, rightMode, first, firstMode,
				second, secondMode);
	}

	// ---- strings

	/** Concatenates the groups of word pairs into the target slots (STR_CONCAT). */
	public AbstractInstruction createDualTableSwapped(int[][] groups, AddressMode[] groupModes, int[] target,
			AddressMode[] targetModes) {
		return InstructionFactory2.newAggregate(target, targetModes, groups, groupModes);
	}

	/** Concatenates the groups of word pairs into a FIX message (STR_CONCAT_FIXMSG). */
	public AbstractInstruction createTable(int[] target, int concatCount, int length, int axis, int[][] groups) {
		return InstructionFactory2.newIndexedBranch(target, concatCount, length, axis, groups);
	}

	/** Shifts the words of a string right (STR_RSHIFT). */
	public AbstractInstruction createWithIndex(int[] inputs, int shift, int[] outputs) {
		return InstructionFactory2.newRepeat(outputs, inputs, shift);
	}

	/** Trims a string (STR_TRIM). */
	public AbstractInstruction createIntArrays(int[] inputs, int[] outputs) {
		return InstructionFactory2.newPairs(outputs, inputs);
	}

	public AbstractInstruction packBytes(int[][] values, AddressMode[] valueModes, int[] dest,
			AddressMode[] destModes) {
		return InstructionFactory2.newMap(values, valueModes, dest, destModes);
	}

	// ---- devices

	public AbstractInstruction chipId(AddressMode destMode) {
		return InstructionFactory2.newGetChipId(destMode);
	}

	public AbstractInstruction readNanotime(int clock, AddressMode destMode) {
		return InstructionFactory2.newGetNanoTime(clock, destMode);
	}

	public AbstractInstruction writeNanotime(int clock, int value) {
		return InstructionFactory2.newSetNanotime(clock, value);
	}

	public AbstractInstruction setTimer(int port, int timer, int value) {
		return InstructionFactory2.newScheduleTimer(port, timer, value);
	}

	public AbstractInstruction socketControl(int port, int socket, int command) {
		return InstructionFactory2.newSetSocketState(port, socket, command);
	}

	public AbstractInstruction write(int port, int address, int value) {
		return InstructionFactory2.newIoctl(port, address, value);
	}

	public AbstractInstruction log(int log, int format, int[] words, AddressMode[] modes) {
		return InstructionFactory2.newCall(log, format, words, modes);
	}

	public AbstractInstruction hashGet(int unit, int table, int tableSlot, int typeRank, int result, int[] keys) {
		return InstructionFactory2.newSpan(unit, table, tableSlot, typeRank, result, keys);
	}

	public AbstractInstruction hashStatus(int unit, int table, int status) {
		return InstructionFactory2.newSlot(unit, table, status);
	}

	public AbstractInstruction hashPut(int unit, int table, int countRank, int itemNumber, int[] values) {
		return InstructionFactory2.newLookup(unit, table, countRank, itemNumber, values);
	}

	public AbstractInstruction timeWindow(TimeWindowOp op, int[] operands) {
		return InstructionFactory2.newTimeWindow(op, operands);
	}
}
