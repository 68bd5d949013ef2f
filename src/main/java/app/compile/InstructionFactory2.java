/*
 * Builds instruction objects for a compiled program from expression operators and data types. Each
 * public static factory picks an opcode, orders its operands into an OperandList and wraps them,
 * along with the given slot numbers, in a concrete AbstractInstruction subclass. Private helpers
 * map an operator and a type kind to an opcode. When a pair has no opcode, they throw an
 * AssemblyException built by incompatibleError. The comparison factories share opTable, which the
 * static initializer fills once and which maps each BinaryOp to a per-type ComparisonSpec; a spec
 * whose negated flag is set makes the factory pass its two operand pairs in reverse order. The
 * class keeps no instance state, and every method is static.
 */
package app.compile;

import expr.BinaryOp;
import expr.ConversionType;
import expr.TimeWindowOp;
import expr.UnaryOp;
import types.DataType;

import java.util.HashMap;
import java.util.Map;

import alloc.AssemblyException;
import opcodes.CompareOpcode;
import opcodes.OpCode;
import opcodes.OperandList;
import lombok.SneakyThrows;

public class InstructionFactory2 {

	/**
	 * Raw map from each BinaryOp to an inner raw map from DataType to ComparisonSpec. Java runs
	 * static initializers in textual order, so this field is assigned before the static block at
	 * the end of the class runs, and that block's put calls find it non-null. Entries are added
	 * only during class initialization.
	 */
	private static final Map opTable = new HashMap();

	/**
	 * The opcode is chosen through absOp before the operand list is built, so an unsupported type
	 * throws before any instruction exists. The value goes first in the list and the result
	 * second.
	 */
	public static AbstractInstruction newAbs(DataType type, int output, AddressMode result, AddressMode value) {
		final OpCode cmd = absOp(type);
		final OperandList mass = OperandList.of(value, result);
		return new DualSlot(cmd, mass, output);
	}

	/**
	 * Carries no operands. The two slot numbers reach PairSlot in reverse of the parameter order,
	 * input2 then input1.
	 */
	public static AbstractInstruction newAddAddr(int input1, int input2) {
		OperandList empty = OperandList.EMPTY;
		return new PairSlot(OpCode.ADD_ADDR, empty, input2, input1);
	}

	/**
	 * Comparison operators leave early through newCompareSelect, which consults opTable, so
	 * binaryOp's own comparison cases are not reached from here. Operands are ordered result,
	 * left, right. Example: ADD on an INT32 value selects ADD_INT64, while DIV on INT32 throws an
	 * AssemblyException.
	 */
	public static AbstractInstruction newBinary(BinaryOp op, DataType type, int output, AddressMode left, int input2, AddressMode right, AddressMode result) {
		switch (op) {
		case EQ:
		case NEQ:
		case LT:
		case LTE:
		case GT:
		case GTE:
			return newCompareSelect(op, type, output, left, input2, right, result);
		default:
			break;
		}

		final OpCode cmd = binaryOp(op, type);
		final OperandList mass = OperandList.of(result, left, right);
		return new PairSlot(cmd, mass, output, input2);
	}

	public static AbstractInstruction newBranch() {
		return new GotoInstruction(OpCode.BR);
	}

	/**
	 * The opcode comes only from the conversion kind via castOp, which throws
	 * IllegalStateException for a kind it does not list. Operands are ordered value, then result.
	 */
	public static AbstractInstruction newCast(ConversionType op, DataType ttype, int output, AddressMode result, AddressMode value) {
		final OpCode cmd = castOp(op, ttype);
		final OperandList mass = OperandList.of(value, result);
		return new DualSlot(cmd, mass, output);
	}

	/**
	 * Every signed integer kind and UINT64 share STR_TO_INT64, so the target width is not carried
	 * by the opcode. FLOAT32, boolean and any other kind fall through to the AssemblyException
	 * after the switch. With assertions enabled, the assert requires patterns to hold pairs, for
	 * example 4 entries and never 3.
	 */
	@SneakyThrows
	public static AbstractInstruction newStringCast(DataType type, int[] patterns) {
		assert (patterns.length % 2) == 0;
		final OperandList empty = OperandList.EMPTY;
		switch (type.getKind()) {

		case INT08:
		case INT16:
		case INT32:
		case INT64:
		case UINT64:
			return new IndexedPattern(OpCode.STR_TO_INT64, empty, patterns);

		case MONEY:
			return new IndexedPattern(OpCode.STR_TO_MONEY, empty, patterns);

		case FLOAT64:
			return new IndexedPattern(OpCode.STR_TO_FLOAT64, empty, patterns);

		case TIMESTAMP:
			return new IndexedPattern(OpCode.STR_TO_TIMESTAMP, empty, patterns);

		default:
			break;
		}

		throw incompatibleError("cast from string", type);
	}

	/**
	 * Builds a three-entry operand list with DIRECT fixed in the middle position. The slots go to
	 * PairSlot as input2, then input1.
	 */
	public static AbstractInstruction newTimestampToStr(int input1, AddressMode left, int input2, AddressMode right) {
		final OperandList mass = OperandList.of(right, AddressMode.DIRECT, left);
		return new PairSlot(OpCode.TIMESTAMP_TO_STR, mass, input2, input1);
	}

	/**
	 * The rem argument picks one of three opcode variants per type through stringCastOp. Values
	 * outside 0 to 2 end in an AssemblyException, or, with assertions enabled, in an
	 * AssertionError for the integer and MONEY kinds.
	 */
	public static AbstractInstruction newToString(DataType type, int rem, int output, AddressMode result, AddressMode value) {
		final OperandList mass = OperandList.of(value, result);
		final OpCode cmd = stringCastOp(type, rem);
		return new DualSlot(cmd, mass, output);
	}

	/**
	 * Looks up the spec for this operator and type. Because opTable holds an inner map for every
	 * BinaryOp, only the type lookup can miss, and a miss throws AssemblyException. Examples of a
	 * miss are LT on BOOLEAN_TYPE, which has only EQ and NEQ entries, or any non-comparison
	 * operator such as ADD, whose inner map stays empty. For GT on INT64 the spec is LT_INT64 with
	 * negated set, so a > b is emitted as b < a, with both the operand modes and the slot numbers
	 * reversed.
	 */
	@SneakyThrows
	public static AbstractInstruction newComparison(BinaryOp op, DataType type, int input1, AddressMode left, int input2, AddressMode right) {
		final ComparisonSpec spec = (ComparisonSpec) ((Map) opTable.get(op)).get(type);
		if (spec == null) {
			throw incompatibleError(op.getName(), type);
		}
		final OperandList mass;
		if (spec.negated) {
			mass = OperandList.of(new AddressMode[] { right, left });
			return new ConditionalBranch(spec.comparison, mass, input2, input1);
		}
		else {
			mass = OperandList.of(new AddressMode[] { left, right });
			return new ConditionalBranch(spec.comparison, mass, input1, input2);
		}
	}

	/**
	 * Operands are listed right, then left, while the slots keep parameter order, input1 then
	 * input2.
	 */
	public static AbstractInstruction newCopy(int input1, AddressMode left, int input2, AddressMode right) {
		final OperandList mass = OperandList.of(right, left);
		return new DualSlot(OpCode.COPY, mass, input1, input2);
	}

	public static AbstractInstruction newExitBytes() {
		return new NoArgOp(OpCode.EXIT_BYTES);
	}

	/**
	 * Passes every argument unchanged to ConcatFixedPattern; nothing is checked here.
	 */
	public static AbstractInstruction newIndexedBranch(int[] patterns, int input1, int input2, int input3, int[][] intMatrix) {
		return new ConcatFixedPattern(patterns, input1, input2, input3, intMatrix);
	}

	public static AbstractInstruction newGetChipId(AddressMode result) {
		OperandList empty = OperandList.EMPTY;
		return new SingleSlot(OpCode.GET_CHIPID, empty);
	}

	public static AbstractInstruction newGetNanoTime(int input1, AddressMode left) {
		OperandList empty = OperandList.EMPTY;
		return new IndexedPattern(OpCode.GET_NANOTIME, empty, input1);
	}

	/**
	 * With assertions enabled, the assert requires an even-length patterns array. The five slot
	 * numbers go to HashtableGetOp in parameter order.
	 */
	public static AbstractInstruction newSpan(int input1, int input2, int input3, int input4, int input5, int[] patterns) {
		assert (patterns.length % 2) == 0;
		return new HashtableGetOp(input1, input2, input3, input4, input5, patterns);
	}

	public static AbstractInstruction newSlot(int input1, int input2, int input3) {
		return new HashtableGetEntryAddrOp(input1, input2, input3);
	}

	public static AbstractInstruction newLookup(int input1, int input2, int input3, int input4, int[] patterns) {
		return new HashtablePutOp(input1, input2, input3, input4, patterns);
	}

	/**
	 * Unlike newComparison, this method asserts both that op is a comparison and that a spec
	 * exists. With assertions enabled, a missing entry therefore raises AssertionError before the
	 * AssemblyException check is reached. When negated is set, only the first two slot and mode
	 * pairs are exchanged; input3/target2, input4/target1 and cond keep their positions.
	 */
	@SneakyThrows
	public static AbstractInstruction newConditionalJump(BinaryOp op, DataType type, int input1, AddressMode left, int input2, AddressMode right, int input3, AddressMode target2, int input4, AddressMode target1, AddressMode cond) {
		assert op.isComparison();
		final ComparisonSpec spec = (ComparisonSpec) ((Map) opTable.get(op)).get(type);
		assert spec != null;
		if (spec == null) {
			throw incompatibleError(op.getName(), type);
		}
		if (spec.negated) {
			return new IifOp(spec.comparison, input2, right, input1, left, input3, target2, input4, target1, cond);
		}
		else {
			return new IifOp(spec.comparison, input1, left, input2, right, input3, target2, input4, target1, cond);
		}
	}

	/**
	 * Returns the exception rather than throwing it, so each caller writes throw
	 * incompatibleError(...). For example, the message reads "abs is not compatible with" followed
	 * by the type's string form.
	 */
	private static AssemblyException incompatibleError(String op, DataType type) {
		return new AssemblyException(op + " is not compatible with " + type);
	}

	/**
	 * The first int stays separate and the second and third are packed into a new array.
	 * newScheduleTimer and newSetSocketState use the same shape, while newSetNanotime packs a
	 * single int.
	 */
	public static AbstractInstruction newIoctl(int input1, int input2, int input3) {
		return new IntPairOp(OpCode.IOCTL, input1, new int[] { input2, input3 });
	}

	public static AbstractInstruction newCall(int input1, int input2, int[] overflow, AddressMode[] fixed) {
		return new LogMessageOp(input1, input2, overflow, fixed);
	}

	public static AbstractInstruction newSkipCase() {
		return new NoArgOp(OpCode.SKIP_CASE);
	}

	public static AbstractInstruction newEmpty() {
		return new NopOp();
	}

	/**
	 * The operand list is built from lvalues first, then rhs; lhs and matrix pass through
	 * unchanged.
	 */
	public static AbstractInstruction newMap(int[][] matrix, AddressMode[] rhs, int[] lhs, AddressMode[] lvalues) {
		return new PackedPairsOp(OperandList.of(lvalues, rhs), lhs, matrix);
	}

	public static AbstractInstruction newSelect(int input1, AddressMode left, int input2, AddressMode right) {
		final OperandList mass = OperandList.of(right, left, null);
		return new PrintfDecimalOp(mass, input1, input2);
	}

	/**
	 * Called only from newBinary, for the six comparison operators. With a negated spec,
	 * input/right take the first position and output/left the second, while result always stays
	 * last. For example, GTE on FLOAT64 becomes LTE_DBL with right placed before left.
	 */
	@SneakyThrows
	private static AbstractInstruction newCompareSelect(BinaryOp op, DataType type, int output, AddressMode left, int input, AddressMode right, AddressMode result) {
		final ComparisonSpec spec = (ComparisonSpec) ((Map) opTable.get(op)).get(type);
		if (spec == null) {
			throw incompatibleError(op.getName(), type);
		}
		if (spec.negated) {
			return new ComparisonOp(spec.comparison, input, right, output, left, result);
		}
		else {
			return new ComparisonOp(spec.comparison, output, left, input, right, result);
		}
	}

	public static AbstractInstruction newScheduleTimer(int input1, int input2, int input3) {
		return new IntPairOp(OpCode.SCHEDULE_TIMER, input1, new int[] { input2, input3 });
	}

	public static AbstractInstruction newSetNanotime(int input1, int input2) {
		return new IntPairOp(OpCode.SET_NANOTIME, input1, new int[] { input2 });
	}

	public static AbstractInstruction newSetSocketState(int input1, int input2, int input3) {
		return new IntPairOp(OpCode.SET_SOCKET_STATE, input1, new int[] { input2, input3 });
	}

	public static AbstractInstruction newSkip() {
		return new NoArgOp(OpCode.SKIP);
	}

	/**
	 * MONEY and TIMESTAMP share the 64-bit integer opcode with INT64 and UINT64. Narrower integers
	 * and FLOAT32 are rejected, so abs on INT32 throws.
	 */
	@SneakyThrows
	private static OpCode absOp(DataType type) {
		switch (type.getKind()) {

		case MONEY:
		case TIMESTAMP:
		case INT64:
		case UINT64:
			return OpCode.ABS_INT64;

		case FLOAT64:
			return OpCode.ABS_DBL;

		default:
			throw incompatibleError("abs", type);
		}
	}

	/**
	 * Each arithmetic operator accepts its own set of kinds. ADD takes every integer width plus
	 * MONEY and TIMESTAMP. SUB takes the 64-bit kinds plus MONEY and TIMESTAMP. MUL and DIV use
	 * dedicated MONEY opcodes. MOD takes TIMESTAMP but not MONEY. The bitwise and shift operators
	 * take only INT64 and UINT64. So ADD on MONEY gives ADD_INT64, while MUL on MONEY gives
	 * MUL_MONEY. An operator without a case throws IllegalStateException rather than
	 * AssemblyException.
	 */
	@SneakyThrows
	private static OpCode binaryOp(BinaryOp op, DataType type) {
		switch (op) {
		case EQ:
		case NEQ:
		case LT:
		case LTE:
		case GT:
		case GTE:
			// newBinary sends comparisons to newCompareSelect, so this branch is reached only by
			// another caller; with assertions off it returns null.
			assert false;
			return null;
		case ADD:
			switch (type.getKind()) {

			case INT08:
			case INT16:
			case INT32:
			case INT64:
			case UINT64:
			case MONEY:
			case TIMESTAMP:
				return OpCode.ADD_INT64;

			case FLOAT64:
				return OpCode.ADD_DBL;

			case FLOAT32:
				return OpCode.ADD_FLT;

			default:
				throw incompatibleError(op.getName(), type);
			}
		case DIV:
			switch (type.getKind()) {

			case INT64:
			case UINT64:
				return OpCode.DIV_INT64;

			case MONEY:
				return OpCode.DIV_MONEY;

			case FLOAT64:
				return OpCode.DIV_DBL;

			case FLOAT32:
				return OpCode.DIV_FLT;

			default:
				throw incompatibleError(op.getName(), type);
			}
		case MOD:
			switch (type.getKind()) {

			case INT64:
			case UINT64:
			case TIMESTAMP:
				return OpCode.MOD_INT64;

			default:
				throw incompatibleError(op.getName(), type);
			}
		case MUL:
			switch (type.getKind()) {

			case INT64:
			case UINT64:
				return OpCode.MUL_INT64;

			case MONEY:
				return OpCode.MUL_MONEY;

			case FLOAT64:
				return OpCode.MUL_DBL;

			case FLOAT32:
				return OpCode.MUL_FLT;

			default:
				throw incompatibleError(op.getName(), type);
			}
		case SUB:
			switch (type.getKind()) {

			case MONEY:
			case TIMESTAMP:
			case INT64:
			case UINT64:
				return OpCode.SUB_INT64;

			case FLOAT64:
				return OpCode.SUB_DBL;

			case FLOAT32:
				return OpCode.SUB_FLT;

			default:
				throw incompatibleError(op.getName(), type);
			}
		case BIT_AND:
			switch (type.getKind()) {

			case INT64:
			case UINT64:
				return OpCode.BIT_AND;

			default:
				throw incompatibleError(op.getName(), type);
			}
		case BIT_OR:
			switch (type.getKind()) {

			case INT64:
			case UINT64:
				return OpCode.BIT_OR;

			default:
				throw incompatibleError(op.getName(), type);
			}
		case BIT_XOR:
			switch (type.getKind()) {

			case INT64:
			case UINT64:
				return OpCode.BIT_XOR;

			default:
				throw incompatibleError(op.getName(), type);
			}
		case BIT_LSHIFT:
			switch (type.getKind()) {

			case INT64:
			case UINT64:
				return OpCode.BIT_LSHIFT;

			default:
				throw incompatibleError(op.getName(), type);
			}
		case BIT_RSHIFT:
			switch (type.getKind()) {

			case INT64:
			case UINT64:
				return OpCode.BIT_RSHIFT;

			default:
				throw incompatibleError(op.getName(), type);
			}
		case BIT_URSHIFT:
			switch (type.getKind()) {

			case INT64:
			case UINT64:
				return OpCode.BIT_URSHIFT;

			default:
				throw incompatibleError(op.getName(), type);
			}
		default:
			break;
		}

		throw new IllegalStateException("unsupported binary operation: " + op);
	}

	/**
	 * Maps each conversion kind one for one to the opcode of the same name. A kind not listed
	 * reaches the IllegalStateException after the switch.
	 */
	private static OpCode castOp(ConversionType oper, DataType type) {
		switch (oper) {
		case INT08_TO_INT16:
			return OpCode.INT08_TO_INT16;

		case INT08_TO_INT32:
			return OpCode.INT08_TO_INT32;

		case INT08_TO_INT64:
			return OpCode.INT08_TO_INT64;

		case INT16_TO_INT32:
			return OpCode.INT16_TO_INT32;

		case INT16_TO_INT64:
			return OpCode.INT16_TO_INT64;

		case INT32_TO_INT64:
			return OpCode.INT32_TO_INT64;

		case INT08_TO_FLOAT32:
			return OpCode.INT08_TO_FLOAT32;

		case INT16_TO_FLOAT32:
			return OpCode.INT16_TO_FLOAT32;

		case INT32_TO_FLOAT32:
			return OpCode.INT32_TO_FLOAT32;

		case INT64_TO_FLOAT32:
			return OpCode.INT64_TO_FLOAT32;

		case UINT08_TO_FLOAT32:
			return OpCode.UINT08_TO_FLOAT32;

		case UINT16_TO_FLOAT32:
			return OpCode.UINT16_TO_FLOAT32;

		case UINT32_TO_FLOAT32:
			return OpCode.UINT32_TO_FLOAT32;

		case UINT64_TO_FLOAT32:
			return OpCode.UINT64_TO_FLOAT32;

		case INT08_TO_FLOAT64:
			return OpCode.INT08_TO_FLOAT64;

		case INT16_TO_FLOAT64:
			return OpCode.INT16_TO_FLOAT64;

		case INT32_TO_FLOAT64:
			return OpCode.INT32_TO_FLOAT64;

		case INT64_TO_FLOAT64:
			return OpCode.INT64_TO_FLOAT64;

		case UINT08_TO_FLOAT64:
			return OpCode.UINT08_TO_FLOAT64;

		case UINT16_TO_FLOAT64:
			return OpCode.UINT16_TO_FLOAT64;

		case UINT32_TO_FLOAT64:
			return OpCode.UINT32_TO_FLOAT64;

		case UINT64_TO_FLOAT64:
			return OpCode.UINT64_TO_FLOAT64;

		case FLOAT32_TO_INT08:
			return OpCode.FLOAT32_TO_INT08;

		case FLOAT32_TO_INT16:
			return OpCode.FLOAT32_TO_INT16;

		case FLOAT32_TO_INT32:
			return OpCode.FLOAT32_TO_INT32;

		case FLOAT32_TO_INT64:
			return OpCode.FLOAT32_TO_INT64;

		case FLOAT32_TO_UINT08:
			return OpCode.FLOAT32_TO_UINT08;

		case FLOAT32_TO_UINT16:
			return OpCode.FLOAT32_TO_UINT16;

		case FLOAT32_TO_UINT32:
			return OpCode.FLOAT32_TO_UINT32;

		case FLOAT32_TO_UINT64:
			return OpCode.FLOAT32_TO_UINT64;

		case FLOAT64_TO_INT08:
			return OpCode.FLOAT64_TO_INT08;

		case FLOAT64_TO_INT16:
			return OpCode.FLOAT64_TO_INT16;

		case FLOAT64_TO_INT32:
			return OpCode.FLOAT64_TO_INT32;

		case FLOAT64_TO_INT64:
			return OpCode.FLOAT64_TO_INT64;

		case FLOAT64_TO_UINT08:
			return OpCode.FLOAT64_TO_UINT08;

		case FLOAT64_TO_UINT16:
			return OpCode.FLOAT64_TO_UINT16;

		case FLOAT64_TO_UINT32:
			return OpCode.FLOAT64_TO_UINT32;

		case FLOAT64_TO_UINT64:
			return OpCode.FLOAT64_TO_UINT64;

		case FLOAT32_TO_FLOAT64:
			return OpCode.FLOAT32_TO_FLOAT64;

		case FLOAT64_TO_FLOAT32:
			return OpCode.FLOAT64_TO_FLOAT32;

		default:
			break;
		}

		throw new IllegalStateException("unknown type cast operation: " + oper);
	}

	/**
	 * The shift values 0, 1 and 2 select the opcode variants suffixed 00_07, 08_15 and 16_31 for
	 * each kind. MONEY with shift 3 matches nothing in its inner switch and continues into the
	 * integer case, where 3 also misses. That path ends at assert false or, with assertions off,
	 * at the AssemblyException below.
	 */
	@SneakyThrows
	private static OpCode stringCastOp(DataType type, int shift) {
		switch (type.getKind()) {

		case MONEY: {
			switch (shift) {
			case 0:
				return OpCode.MONEY_TO_STR_00_07;

			case 1:
				return OpCode.MONEY_TO_STR_08_15;

			case 2:
				return OpCode.MONEY_TO_STR_16_31;

			default:
				break;
			}
			// an unsupported shift falls through to the integer case
		}

		case INT08:
		case INT16:
		case INT32:
		case INT64:
		case UINT64:
			switch (shift) {
			case 0:
				return OpCode.INT64_TO_STR_00_07;

			case 1:
				return OpCode.INT64_TO_STR_08_15;

			case 2:
				return OpCode.INT64_TO_STR_16_31;

			default:
				break;
			}
			assert false;
			break;

		case FLOAT64: {
			switch (shift) {
			case 0:
				return OpCode.FLOAT64_TO_STR_00_07;

			case 1:
				return OpCode.FLOAT64_TO_STR_08_15;

			case 2:
				return OpCode.FLOAT64_TO_STR_16_31;

			default:
				break;
			}
			// For FLOAT64, an unsupported shift goes straight to the AssemblyException, without
			// the assert used by the integer case.
			break;
		}

		default:
			break;
		}

		throw incompatibleError("cast to string", type);
	}

	/**
	 * Maps each window operator to the opcode with DBL in place of FLOAT64, or with the same INT64
	 * suffix. An unlisted operator leaves op null and is returned as null.
	 */
	private static OpCode timeWindowOp(TimeWindowOp oper) {
		OpCode op = null;
		switch (oper) {
		case TIME_WINDOW_MAX_FLOAT64:
			op = OpCode.TIME_WINDOW_MAX_DBL;
			break;
		case TIME_WINDOW_MIN_FLOAT64:
			op = OpCode.TIME_WINDOW_MIN_DBL;
			break;
		case TIME_WINDOW_SUM_FLOAT64:
			op = OpCode.TIME_WINDOW_SUM_DBL;
			break;
		case TIME_WINDOW_MAX_TV_FLOAT64:
			op = OpCode.TIME_WINDOW_MAX_TV_DBL;
			break;
		case TIME_WINDOW_MIN_TV_FLOAT64:
			op = OpCode.TIME_WINDOW_MIN_TV_DBL;
			break;
		case TIME_WINDOW_SUM_TV_FLOAT64:
			op = OpCode.TIME_WINDOW_SUM_TV_DBL;
			break;
		case TIME_WINDOW_MAX_INT64:
			op = OpCode.TIME_WINDOW_MAX_INT64;
			break;
		case TIME_WINDOW_MIN_INT64:
			op = OpCode.TIME_WINDOW_MIN_INT64;
			break;
		case TIME_WINDOW_SUM_INT64:
			op = OpCode.TIME_WINDOW_SUM_INT64;
			break;
		case TIME_WINDOW_MAX_TV_INT64:
			op = OpCode.TIME_WINDOW_MAX_TV_INT64;
			break;
		case TIME_WINDOW_MIN_TV_INT64:
			op = OpCode.TIME_WINDOW_MIN_TV_INT64;
			break;
		case TIME_WINDOW_SUM_TV_INT64:
			op = OpCode.TIME_WINDOW_SUM_TV_INT64;
			break;
		default:
			break;
		}
		return op;
	}

	/**
	 * BIT_NOT accepts only INT64 and UINT64 and otherwise throws an AssemblyException carrying the
	 * operator's symbol. NOT only asserts that the type is boolean. Any other UnaryOp value skips
	 * both cases and reaches assert false, returning null when assertions are off.
	 */
	@SneakyThrows
	private static OpCode unaryOp(UnaryOp op, DataType type) {
		switch (op) {

		case BIT_NOT:
			switch (type.getKind()) {

			case INT64:
			case UINT64:
				return OpCode.BIT_NOT;

			default:
				break;
			}
			throw incompatibleError(op.getSymbol(), type);

		case NOT:
			assert type.isBoolean();
			return OpCode.NOT;
		}

		assert false;
		return null;
	}

	/**
	 * SQRT is used for every type, and unlike newAbs no type check happens. Operands are ordered
	 * value, then left.
	 */
	public static AbstractInstruction newSqrt(int input, AddressMode left, AddressMode value) {
		final OperandList mass = OperandList.of(value, left);
		return new DualSlot(OpCode.SQRT, mass, input);
	}

	public static AbstractInstruction newAggregate(int[] patterns, AddressMode[] fixed, int[][] overflow, AddressMode[] groupKeys) {
		return new ConcatPattern(patterns, overflow);
	}

	public static AbstractInstruction newRepeat(int[] patterns, int[] overflow, int end) {
		return new ShiftPattern(patterns, overflow, end);
	}

	public static AbstractInstruction newPairs(int[] patterns, int[] overflow) {
		return new TrimPattern(patterns, overflow);
	}

	public static AbstractInstruction newSwapOp(int input1, AddressMode left, int input2, AddressMode right) {
		return new PairPattern(OpCode.SWAP, input1, left, input2, right);
	}

	/**
	 * As in newConditionalJump, a negated spec exchanges only the first two slot and mode pairs;
	 * input3/resultCmd and input4/limitInt stay in place. Only op, not spec, is asserted, so a
	 * missing spec throws AssemblyException whether or not assertions are enabled.
	 */
	@SneakyThrows
	public static AbstractInstruction newCompareSwap(BinaryOp op, DataType type, int input1, AddressMode left, int input2, AddressMode right, int input3, AddressMode resultCmd, int input4, AddressMode limitInt) {
		assert op.isComparison();
		final ComparisonSpec spec = (ComparisonSpec) ((Map) opTable.get(op)).get(type);
		if (spec == null) {
			throw incompatibleError(op.getName(), type);
		}
		if (spec.negated) {
			return new CompareSwapPattern(spec.comparison, input2, right, input1, left, input3, resultCmd, input4, limitInt);
		}
		else {
			return new CompareSwapPattern(spec.comparison, input1, left, input2, right, input3, resultCmd, input4, limitInt);
		}
	}

	/**
	 * With assertions enabled, the assert rejects a null returned by timeWindowOp for an unlisted
	 * operator.
	 */
	public static AbstractInstruction newTimeWindow(TimeWindowOp oper, int[] patterns) {
		final OpCode op = timeWindowOp(oper);
		assert op != null;
		return new PackedIntSlots(op, patterns);
	}

	/**
	 * unaryOp runs first, so an unsupported operator and type pair throws before the operand list
	 * is built. Operands are ordered value, then operand.
	 */
	public static AbstractInstruction newUnary(UnaryOp oper, DataType type, int input, AddressMode operand, AddressMode value) {
		final OpCode op = unaryOp(oper, type);
		final OperandList mass = OperandList.of(value, operand);
		return new DualSlot(op, mass, input);
	}

	static {
		// Every BinaryOp, comparison or not, first gets an empty inner map, so opTable.get(op)
		// never yields null. Specs are then registered only for the six comparisons. EQ and NEQ
		// cover BOOLEAN, STREAM and COLLECTION besides FLOAT64, INT64, UINT8 and TIMESTAMP. The
		// ordering operators cover FLOAT64, INT64, UINT8, STREAM and TIMESTAMP. Every type other
		// than FLOAT64 uses an INT64 compare opcode.
		BinaryOp[] ops = BinaryOp.values();
		int count = ops.length;

		for (int i = 0; i < count; ++i) {
			BinaryOp op = ops[i];
			InstructionFactory2.opTable.put(op, new HashMap());
		}

		((Map) InstructionFactory2.opTable.get(BinaryOp.EQ)).put(DataType.FLOAT64_TYPE, new ComparisonSpec(CompareOpcode.EQ_DBL, false));
		((Map) InstructionFactory2.opTable.get(BinaryOp.EQ)).put(DataType.INT64_TYPE, new ComparisonSpec(CompareOpcode.EQ_INT64, false));
		((Map) InstructionFactory2.opTable.get(BinaryOp.EQ)).put(DataType.UINT8_TYPE, new ComparisonSpec(CompareOpcode.EQ_INT64, false));
		// a logical value is a word, 0 or 1 (a condition tested as a value: iif(a or b, ...))
		((Map) InstructionFactory2.opTable.get(BinaryOp.EQ)).put(DataType.BOOLEAN_TYPE, new ComparisonSpec(CompareOpcode.EQ_INT64, false));
		((Map) InstructionFactory2.opTable.get(BinaryOp.EQ)).put(DataType.TIMESTAMP_TYPE, new ComparisonSpec(CompareOpcode.EQ_INT64, false));
		((Map) InstructionFactory2.opTable.get(BinaryOp.EQ)).put(DataType.STREAM_TYPE, new ComparisonSpec(CompareOpcode.EQ_INT64, false));
		((Map) InstructionFactory2.opTable.get(BinaryOp.EQ)).put(DataType.COLLECTION_TYPE, new ComparisonSpec(CompareOpcode.EQ_INT64, false));
		((Map) InstructionFactory2.opTable.get(BinaryOp.NEQ)).put(DataType.FLOAT64_TYPE, new ComparisonSpec(CompareOpcode.NEQ_DBL, false));
		((Map) InstructionFactory2.opTable.get(BinaryOp.NEQ)).put(DataType.INT64_TYPE, new ComparisonSpec(CompareOpcode.NEQ_INT64, false));
		((Map) InstructionFactory2.opTable.get(BinaryOp.NEQ)).put(DataType.UINT8_TYPE, new ComparisonSpec(CompareOpcode.NEQ_INT64, false));
		((Map) InstructionFactory2.opTable.get(BinaryOp.NEQ)).put(DataType.BOOLEAN_TYPE, new ComparisonSpec(CompareOpcode.NEQ_INT64, false));
		((Map) InstructionFactory2.opTable.get(BinaryOp.NEQ)).put(DataType.TIMESTAMP_TYPE, new ComparisonSpec(CompareOpcode.NEQ_INT64, false));
		((Map) InstructionFactory2.opTable.get(BinaryOp.NEQ)).put(DataType.STREAM_TYPE, new ComparisonSpec(CompareOpcode.NEQ_INT64, false));
		((Map) InstructionFactory2.opTable.get(BinaryOp.NEQ)).put(DataType.COLLECTION_TYPE, new ComparisonSpec(CompareOpcode.NEQ_INT64, false));
		((Map) InstructionFactory2.opTable.get(BinaryOp.LT)).put(DataType.FLOAT64_TYPE, new ComparisonSpec(CompareOpcode.LT_DBL, false));
		((Map) InstructionFactory2.opTable.get(BinaryOp.LT)).put(DataType.INT64_TYPE, new ComparisonSpec(CompareOpcode.LT_INT64, false));
		((Map) InstructionFactory2.opTable.get(BinaryOp.LT)).put(DataType.UINT8_TYPE, new ComparisonSpec(CompareOpcode.LT_INT64, false));
		((Map) InstructionFactory2.opTable.get(BinaryOp.LT)).put(DataType.STREAM_TYPE, new ComparisonSpec(CompareOpcode.LT_INT64, false));
		((Map) InstructionFactory2.opTable.get(BinaryOp.LT)).put(DataType.TIMESTAMP_TYPE, new ComparisonSpec(CompareOpcode.LT_INT64, false));
		((Map) InstructionFactory2.opTable.get(BinaryOp.LTE)).put(DataType.FLOAT64_TYPE, new ComparisonSpec(CompareOpcode.LTE_DBL, false));
		((Map) InstructionFactory2.opTable.get(BinaryOp.LTE)).put(DataType.INT64_TYPE, new ComparisonSpec(CompareOpcode.LTE_INT64, false));
		((Map) InstructionFactory2.opTable.get(BinaryOp.LTE)).put(DataType.UINT8_TYPE, new ComparisonSpec(CompareOpcode.LTE_INT64, false));
		((Map) InstructionFactory2.opTable.get(BinaryOp.LTE)).put(DataType.STREAM_TYPE, new ComparisonSpec(CompareOpcode.LTE_INT64, false));
		((Map) InstructionFactory2.opTable.get(BinaryOp.LTE)).put(DataType.TIMESTAMP_TYPE, new ComparisonSpec(CompareOpcode.LTE_INT64, false));
		// GT and GTE are encoded as LT and LTE with the operands swapped
		((Map) InstructionFactory2.opTable.get(BinaryOp.GT)).put(DataType.FLOAT64_TYPE, new ComparisonSpec(CompareOpcode.LT_DBL, true));
		((Map) InstructionFactory2.opTable.get(BinaryOp.GT)).put(DataType.INT64_TYPE, new ComparisonSpec(CompareOpcode.LT_INT64, true));
		((Map) InstructionFactory2.opTable.get(BinaryOp.GT)).put(DataType.UINT8_TYPE, new ComparisonSpec(CompareOpcode.LT_INT64, true));
		((Map) InstructionFactory2.opTable.get(BinaryOp.GT)).put(DataType.STREAM_TYPE, new ComparisonSpec(CompareOpcode.LT_INT64, true));
		((Map) InstructionFactory2.opTable.get(BinaryOp.GT)).put(DataType.TIMESTAMP_TYPE, new ComparisonSpec(CompareOpcode.LT_INT64, true));
		((Map) InstructionFactory2.opTable.get(BinaryOp.GTE)).put(DataType.FLOAT64_TYPE, new ComparisonSpec(CompareOpcode.LTE_DBL, true));
		((Map) InstructionFactory2.opTable.get(BinaryOp.GTE)).put(DataType.INT64_TYPE, new ComparisonSpec(CompareOpcode.LTE_INT64, true));
		((Map) InstructionFactory2.opTable.get(BinaryOp.GTE)).put(DataType.UINT8_TYPE, new ComparisonSpec(CompareOpcode.LTE_INT64, true));
		((Map) InstructionFactory2.opTable.get(BinaryOp.GTE)).put(DataType.STREAM_TYPE, new ComparisonSpec(CompareOpcode.LTE_INT64, true));
		((Map) InstructionFactory2.opTable.get(BinaryOp.GTE)).put(DataType.TIMESTAMP_TYPE, new ComparisonSpec(CompareOpcode.LTE_INT64, true));
	}
}
