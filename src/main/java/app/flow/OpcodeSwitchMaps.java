/*
 * Translates enum constants from Expression, Instruction and types into small dense integer codes,
 * so that other code can branch on a plain int instead of on the enum itself. Each array is
 * indexed by a constant's ordinal() and holds the code 1, 2, 3 and so on for the constants listed
 * in its static block. Unlisted constants keep the default 0. All arrays are filled once, during
 * class initialization, and are only read after that.
 */
package app.flow;

/**
 * Instances carry no state; everything lives in static arrays. The field initializer for
 * conversionTypeMap runs first, then the static blocks run top to bottom. Every other final array
 * is assigned inside its own block, so that array's size and entries are fixed before the class
 * can be used.
 */
class OpcodeSwitchMaps {

  /**
   * Maps Instruction.Opcode ordinals to 1..41. Opcodes absent from its block read back as 0.
   */
  static final int[] opcodeMap;
  /**
   * Maps Expression.ExprCategory ordinals to 1..7. For example,
   * exprCategoryMap[Expression.ExprCategory.FUNCTION.ordinal()] is 4.
   */
  static final int[] exprCategoryMap;
  /**
   * Maps Expression.BinaryOp ordinals to 1..5. Any other BinaryOp constant yields 0.
   */
  static final int[] binaryOpMap;
  /**
   * Holds a nonzero code only for types.TypeKind.MONEY (1). Every other kind reads 0, so a lookup
   * separates MONEY from everything else.
   */
  static final int[] typeKindMap;
  /**
   * Maps Expression.TimeWindowOp ordinals to 1..60, in the order the constants are listed in its
   * block.
   */
  static final int[] timeWindowOpMap;
  /**
   * Sized and allocated here rather than in a static block, so it already exists when the first
   * block below writes into it.
   */
  static final int[] conversionTypeMap = new int[Expression.ConversionType.values().length];


  static {
    // The codes run 1..20 and are unique within this array. Money-to-numeric conversions take
    // 1..10, integer-to-money takes 11..18, and float-to-money takes 19..20. Any ConversionType
    // not named here maps to 0.
    conversionTypeMap[Expression.ConversionType.MONEY_TO_FLOAT32.ordinal()] = 1;
    conversionTypeMap[Expression.ConversionType.MONEY_TO_FLOAT64.ordinal()] = 2;
    conversionTypeMap[Expression.ConversionType.MONEY_TO_INT08.ordinal()] = 3;
    conversionTypeMap[Expression.ConversionType.MONEY_TO_INT16.ordinal()] = 4;
    conversionTypeMap[Expression.ConversionType.MONEY_TO_INT32.ordinal()] = 5;
    conversionTypeMap[Expression.ConversionType.MONEY_TO_INT64.ordinal()] = 6;
    conversionTypeMap[Expression.ConversionType.MONEY_TO_UINT08.ordinal()] = 7;
    conversionTypeMap[Expression.ConversionType.MONEY_TO_UINT16.ordinal()] = 8;
    conversionTypeMap[Expression.ConversionType.MONEY_TO_UINT32.ordinal()] = 9;
    conversionTypeMap[Expression.ConversionType.MONEY_TO_UINT64.ordinal()] = 10;
    conversionTypeMap[Expression.ConversionType.INT08_TO_MONEY.ordinal()] = 11;
    conversionTypeMap[Expression.ConversionType.INT16_TO_MONEY.ordinal()] = 12;
    conversionTypeMap[Expression.ConversionType.INT32_TO_MONEY.ordinal()] = 13;
    conversionTypeMap[Expression.ConversionType.INT64_TO_MONEY.ordinal()] = 14;
    conversionTypeMap[Expression.ConversionType.UINT08_TO_MONEY.ordinal()] = 15;
    conversionTypeMap[Expression.ConversionType.UINT16_TO_MONEY.ordinal()] = 16;
    conversionTypeMap[Expression.ConversionType.UINT32_TO_MONEY.ordinal()] = 17;
    conversionTypeMap[Expression.ConversionType.UINT64_TO_MONEY.ordinal()] = 18;
    conversionTypeMap[Expression.ConversionType.FLOAT32_TO_MONEY.ordinal()] = 19;
    conversionTypeMap[Expression.ConversionType.FLOAT64_TO_MONEY.ordinal()] = 20;
  }

  static {
    // The size comes from values().length, so every TimeWindowOp ordinal is a valid index. A
    // constant added to the enum without an entry here reads 0 rather than throwing. If a new
    // entry is added, its code must not reuse one of 1..60, or two operations would become
    // indistinguishable.
    timeWindowOpMap = new int[Expression.TimeWindowOp.values().length];
    timeWindowOpMap[Expression.TimeWindowOp.ABS_INT64.ordinal()] = 1;
    timeWindowOpMap[Expression.TimeWindowOp.ABS_FLOAT64.ordinal()] = 2;
    timeWindowOpMap[Expression.TimeWindowOp.ABS_MONEY.ordinal()] = 3;
    timeWindowOpMap[Expression.TimeWindowOp.IIF_INT64.ordinal()] = 4;
    timeWindowOpMap[Expression.TimeWindowOp.IIF_MONEY.ordinal()] = 5;
    timeWindowOpMap[Expression.TimeWindowOp.IIF_FLOAT64.ordinal()] = 6;
    timeWindowOpMap[Expression.TimeWindowOp.GET_NANOTIME.ordinal()] = 7;
    timeWindowOpMap[Expression.TimeWindowOp.SET_NANOTIME.ordinal()] = 8;
    timeWindowOpMap[Expression.TimeWindowOp.OLDGROUPVAL.ordinal()] = 9;
    timeWindowOpMap[Expression.TimeWindowOp.MIN_INT64.ordinal()] = 10;
    timeWindowOpMap[Expression.TimeWindowOp.MIN_FLOAT64.ordinal()] = 11;
    timeWindowOpMap[Expression.TimeWindowOp.MIN_INT64_ARRAY.ordinal()] = 12;
    timeWindowOpMap[Expression.TimeWindowOp.MIN_FLOAT64_ARRAY.ordinal()] = 13;
    timeWindowOpMap[Expression.TimeWindowOp.MAX_INT64.ordinal()] = 14;
    timeWindowOpMap[Expression.TimeWindowOp.MAX_FLOAT64.ordinal()] = 15;
    timeWindowOpMap[Expression.TimeWindowOp.MAX_INT64_ARRAY.ordinal()] = 16;
    timeWindowOpMap[Expression.TimeWindowOp.MAX_FLOAT64_ARRAY.ordinal()] = 17;
    timeWindowOpMap[Expression.TimeWindowOp.SUM_INT64.ordinal()] = 18;
    timeWindowOpMap[Expression.TimeWindowOp.SUM_FLOAT64.ordinal()] = 19;
    timeWindowOpMap[Expression.TimeWindowOp.SUM_INT64_ARRAY.ordinal()] = 20;
    timeWindowOpMap[Expression.TimeWindowOp.SUM_FLOAT64_ARRAY.ordinal()] = 21;
    timeWindowOpMap[Expression.TimeWindowOp.SQRT.ordinal()] = 22;
    timeWindowOpMap[Expression.TimeWindowOp.STR_TRIM.ordinal()] = 23;
    timeWindowOpMap[Expression.TimeWindowOp.STR_RSHIFT.ordinal()] = 24;
    timeWindowOpMap[Expression.TimeWindowOp.FIX_MESSAGE.ordinal()] = 25;
    timeWindowOpMap[Expression.TimeWindowOp.START_ADAPTER.ordinal()] = 26;
    timeWindowOpMap[Expression.TimeWindowOp.STOP_ADAPTER.ordinal()] = 27;
    timeWindowOpMap[Expression.TimeWindowOp.OPEN_SOCKET.ordinal()] = 28;
    timeWindowOpMap[Expression.TimeWindowOp.CLOSE_SOCKET.ordinal()] = 29;
    timeWindowOpMap[Expression.TimeWindowOp.SCHEDULE_TIMER.ordinal()] = 30;
    timeWindowOpMap[Expression.TimeWindowOp.CANCEL_TIMER.ordinal()] = 31;
    timeWindowOpMap[Expression.TimeWindowOp.SET_OUTPUT_SIZE.ordinal()] = 32;
    timeWindowOpMap[Expression.TimeWindowOp.TIME_WINDOW_MAX_INT64.ordinal()] = 33;
    timeWindowOpMap[Expression.TimeWindowOp.TIME_WINDOW_MAX_TV_INT64.ordinal()] = 34;
    timeWindowOpMap[Expression.TimeWindowOp.TIME_WINDOW_MAX_FLOAT64.ordinal()] = 35;
    timeWindowOpMap[Expression.TimeWindowOp.TIME_WINDOW_MAX_TV_FLOAT64.ordinal()] = 36;
    timeWindowOpMap[Expression.TimeWindowOp.TIME_WINDOW_MIN_INT64.ordinal()] = 37;
    timeWindowOpMap[Expression.TimeWindowOp.TIME_WINDOW_MIN_TV_INT64.ordinal()] = 38;
    timeWindowOpMap[Expression.TimeWindowOp.TIME_WINDOW_MIN_FLOAT64.ordinal()] = 39;
    timeWindowOpMap[Expression.TimeWindowOp.TIME_WINDOW_MIN_TV_FLOAT64.ordinal()] = 40;
    timeWindowOpMap[Expression.TimeWindowOp.TIME_WINDOW_SUM_INT64.ordinal()] = 41;
    timeWindowOpMap[Expression.TimeWindowOp.TIME_WINDOW_SUM_TV_INT64.ordinal()] = 42;
    timeWindowOpMap[Expression.TimeWindowOp.TIME_WINDOW_SUM_FLOAT64.ordinal()] = 43;
    timeWindowOpMap[Expression.TimeWindowOp.TIME_WINDOW_SUM_TV_FLOAT64.ordinal()] = 44;
    timeWindowOpMap[Expression.TimeWindowOp.LOG_DEBUG.ordinal()] = 45;
    timeWindowOpMap[Expression.TimeWindowOp.LOG_ERROR.ordinal()] = 46;
    timeWindowOpMap[Expression.TimeWindowOp.LOG_INFO.ordinal()] = 47;
    timeWindowOpMap[Expression.TimeWindowOp.HASHTABLE_NEW.ordinal()] = 48;
    timeWindowOpMap[Expression.TimeWindowOp.HASHTABLE_GET.ordinal()] = 49;
    timeWindowOpMap[Expression.TimeWindowOp.HASHTABLE_PUT.ordinal()] = 50;
    timeWindowOpMap[Expression.TimeWindowOp.SWAP.ordinal()] = 51;
    timeWindowOpMap[Expression.TimeWindowOp.SWAPIF.ordinal()] = 52;
    timeWindowOpMap[Expression.TimeWindowOp.SET_MESSAGE_FILTER.ordinal()] = 53;
    timeWindowOpMap[Expression.TimeWindowOp.COMMIT_MESSAGE_FILTER.ordinal()] = 54;
    timeWindowOpMap[Expression.TimeWindowOp.SET_MESSAGE_FILTER_VALUE.ordinal()] = 55;
    timeWindowOpMap[Expression.TimeWindowOp.RESET_MESSAGE_FILTER_VALUE.ordinal()] = 56;
    timeWindowOpMap[Expression.TimeWindowOp.GET_CHIPID.ordinal()] = 57;
    timeWindowOpMap[Expression.TimeWindowOp.MROUND_MONEY.ordinal()] = 58;
    timeWindowOpMap[Expression.TimeWindowOp.PACK_BYTES.ordinal()] = 59;
    timeWindowOpMap[Expression.TimeWindowOp.PRINTF.ordinal()] = 60;
  }

  static {
    // This array is as long as the full TypeKind enum, yet only one slot is set. For example, with
    // MONEY at some ordinal k, typeKindMap[k] is 1 and every other index stays 0.
    typeKindMap = new int[types.TypeKind.values().length];
    typeKindMap[types.TypeKind.MONEY.ordinal()] = 1;
  }

  static {
    // Only five operators get codes: AND=1, OR=2, EQ=3, NEQ=4, ADD=5. A lookup for any other
    // BinaryOp yields 0, which belongs to no listed operator.
    binaryOpMap = new int[Expression.BinaryOp.values().length];

    binaryOpMap[Expression.BinaryOp.AND.ordinal()] = 1;
    binaryOpMap[Expression.BinaryOp.OR.ordinal()] = 2;
    binaryOpMap[Expression.BinaryOp.EQ.ordinal()] = 3;
    binaryOpMap[Expression.BinaryOp.NEQ.ordinal()] = 4;
    binaryOpMap[Expression.BinaryOp.ADD.ordinal()] = 5;
  }

  static {
    // The categories are numbered 1..7 in the order written here, which need not match their
    // declaration order in the enum. The code, not the ordinal, is what callers compare against.
    exprCategoryMap = new int[Expression.ExprCategory.values().length];

    exprCategoryMap[Expression.ExprCategory.AGGREGATE.ordinal()] = 1;
    exprCategoryMap[Expression.ExprCategory.REF.ordinal()] = 2;
    exprCategoryMap[Expression.ExprCategory.LIST.ordinal()] = 3;
    exprCategoryMap[Expression.ExprCategory.FUNCTION.ordinal()] = 4;
    exprCategoryMap[Expression.ExprCategory.LOGICAL.ordinal()] = 5;
    exprCategoryMap[Expression.ExprCategory.NULLTEST.ordinal()] = 6;
    exprCategoryMap[Expression.ExprCategory.RELATIONAL.ordinal()] = 7;
  }

  static {
    // The opcode codes come in groups. Control flow (BR through EXIT) takes 1..5; nanotime and
    // hashtable access take 6..9; arithmetic takes 10..18 in add, mul, sub order, each with DBL,
    // FLT and INT64 variants. Comparisons take 19..34, with each LT, LTE, EQ and NEQ pair followed
    // by its BR_ branching pair. Bitwise operations take 35..41.
    opcodeMap = new int[Instruction.Opcode.values().length];

    // The codes are computed from ordinal() at run time. Reordering Instruction.Opcode constants
    // therefore leaves each opcode's code unchanged.
    opcodeMap[Instruction.Opcode.BR.ordinal()] = 1;
    opcodeMap[Instruction.Opcode.COPY.ordinal()] = 2;
    opcodeMap[Instruction.Opcode.SKIP.ordinal()] = 3;
    opcodeMap[Instruction.Opcode.SKIP_CASE.ordinal()] = 4;
    opcodeMap[Instruction.Opcode.EXIT.ordinal()] = 5;
    opcodeMap[Instruction.Opcode.GET_NANOTIME.ordinal()] = 6;
    opcodeMap[Instruction.Opcode.SET_NANOTIME.ordinal()] = 7;
    opcodeMap[Instruction.Opcode.HASHTABLE_GET.ordinal()] = 8;
    opcodeMap[Instruction.Opcode.HASHTABLE_GET_ENTRY_ADDR.ordinal()] = 9;
    opcodeMap[Instruction.Opcode.ADD_DBL.ordinal()] = 10;
    // FLT variants exist for ADD, MUL and SUB only. Comparison opcodes have DBL and INT64 forms
    // but no FLT form.
    opcodeMap[Instruction.Opcode.ADD_FLT.ordinal()] = 11;
    opcodeMap[Instruction.Opcode.ADD_INT64.ordinal()] = 12;
    opcodeMap[Instruction.Opcode.MUL_DBL.ordinal()] = 13;
    opcodeMap[Instruction.Opcode.MUL_FLT.ordinal()] = 14;
    opcodeMap[Instruction.Opcode.MUL_INT64.ordinal()] = 15;
    opcodeMap[Instruction.Opcode.SUB_DBL.ordinal()] = 16;
    opcodeMap[Instruction.Opcode.SUB_FLT.ordinal()] = 17;
    opcodeMap[Instruction.Opcode.SUB_INT64.ordinal()] = 18;
    opcodeMap[Instruction.Opcode.LT_DBL.ordinal()] = 19;
    opcodeMap[Instruction.Opcode.LT_INT64.ordinal()] = 20;
    opcodeMap[Instruction.Opcode.BR_LT_DBL.ordinal()] = 21;
    opcodeMap[Instruction.Opcode.BR_LT_INT64.ordinal()] = 22;
    opcodeMap[Instruction.Opcode.LTE_DBL.ordinal()] = 23;
    opcodeMap[Instruction.Opcode.LTE_INT64.ordinal()] = 24;
    opcodeMap[Instruction.Opcode.BR_LTE_DBL.ordinal()] = 25;
    opcodeMap[Instruction.Opcode.BR_LTE_INT64.ordinal()] = 26;
    opcodeMap[Instruction.Opcode.EQ_DBL.ordinal()] = 27;
    opcodeMap[Instruction.Opcode.EQ_INT64.ordinal()] = 28;
    opcodeMap[Instruction.Opcode.BR_EQ_DBL.ordinal()] = 29;
    opcodeMap[Instruction.Opcode.BR_EQ_INT64.ordinal()] = 30;
    opcodeMap[Instruction.Opcode.NEQ_DBL.ordinal()] = 31;
    opcodeMap[Instruction.Opcode.NEQ_INT64.ordinal()] = 32;
    opcodeMap[Instruction.Opcode.BR_NEQ_DBL.ordinal()] = 33;
    opcodeMap[Instruction.Opcode.BR_NEQ_INT64.ordinal()] = 34;
    // BIT_NOT is the only unary operation in this group, yet it is numbered in sequence with the
    // binary bitwise operations.
    opcodeMap[Instruction.Opcode.BIT_AND.ordinal()] = 35;
    opcodeMap[Instruction.Opcode.BIT_OR.ordinal()] = 36;
    opcodeMap[Instruction.Opcode.BIT_XOR.ordinal()] = 37;
    opcodeMap[Instruction.Opcode.BIT_NOT.ordinal()] = 38;
    opcodeMap[Instruction.Opcode.BIT_LSHIFT.ordinal()] = 39;
    opcodeMap[Instruction.Opcode.BIT_RSHIFT.ordinal()] = 40;
    opcodeMap[Instruction.Opcode.BIT_URSHIFT.ordinal()] = 41;
  }
}
