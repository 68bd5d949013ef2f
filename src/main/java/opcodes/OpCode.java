package opcodes;

import app.compile.Opcode;

/**
 * The microcode operations. Each carries the 7-bit code the resolver writes into the opcode field
 * (bits 5-11) of the words in which it selects itself ({@code SELECT_OPCODE}); operations that never
 * select themselves (branches, compares, swaps and the multi-cycle operations that only select fixed
 * micro-op codes) have no code (-1). NOP is code 0, the value of a word without a selection. Codes
 * run in declaration order from 1 and skip the fixed micro-op codes of {@code alloc.Access} while free
 * codes remain; the last twelve share theirs with such a micro-op.
 * <p>
 * The timing of each operation is the pipeline it occupies in {@code alloc.Access}: {@link #arity()}
 * is the latency of its functional unit, {@link #readDelay()} plus {@link #writeDelay()} the number of
 * cycles from the first fetch to the last write, and {@link #getBaseSize()} that length for the
 * fixed-length operations or its fixed part for the variable-length ones.
 */
public enum OpCode {
  ADD_FLT(5, Opcode.ADD_FLT, 3, 1, 6, 7, CompareOpcode.ALWAYS),
  ADD_DBL(6, Opcode.ADD_DBL, 3, 1, 6, 7, CompareOpcode.ALWAYS),
  ADD_INT64(7, Opcode.ADD_INT64, 1, 1, 4, 5, CompareOpcode.ALWAYS),
  SUB_FLT(8, Opcode.SUB_FLT, 3, 1, 6, 7, CompareOpcode.ALWAYS),
  SUB_DBL(14, Opcode.SUB_DBL, 3, 1, 6, 7, CompareOpcode.ALWAYS),
  SUB_INT64(15, Opcode.SUB_INT64, 1, 1, 4, 5, CompareOpcode.ALWAYS),
  MUL_FLT(16, Opcode.MUL_FLT, 3, 1, 6, 7, CompareOpcode.ALWAYS),
  MUL_DBL(18, Opcode.MUL_DBL, 3, 1, 6, 7, CompareOpcode.ALWAYS),
  MUL_INT64(19, Opcode.MUL_INT64, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  MUL_MONEY(20, Opcode.MUL_MONEY, 3, 1, 6, 7, CompareOpcode.ALWAYS),
  BIT_OR(21, Opcode.BIT_OR, 1, 1, 4, 5, CompareOpcode.ALWAYS),
  BIT_XOR(22, Opcode.BIT_XOR, 1, 1, 4, 5, CompareOpcode.ALWAYS),
  BIT_AND(23, Opcode.BIT_AND, 1, 1, 4, 5, CompareOpcode.ALWAYS),
  BIT_LSHIFT(24, Opcode.BIT_LSHIFT, 1, 1, 4, 5, CompareOpcode.ALWAYS),
  BIT_RSHIFT(25, Opcode.BIT_RSHIFT, 1, 1, 4, 5, CompareOpcode.ALWAYS),
  BIT_URSHIFT(26, Opcode.BIT_URSHIFT, 1, 1, 4, 5, CompareOpcode.ALWAYS),
  DIV_FLT(27, Opcode.DIV_FLT, 6, 1, 9, 10, CompareOpcode.ALWAYS),
  DIV_DBL(28, Opcode.DIV_DBL, 6, 1, 9, 10, CompareOpcode.ALWAYS),
  DIV_MONEY(29, Opcode.DIV_MONEY, 4, 1, 7, 8, CompareOpcode.ALWAYS),
  TIMESTAMP_TO_STR(30, Opcode.TIMESTAMP_TO_STR, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  DIV_INT64(31, Opcode.DIV_INT64, 8, 1, 11, 12, CompareOpcode.ALWAYS),
  MOD_INT64(32, Opcode.MOD_INT64, 8, 1, 11, 12, CompareOpcode.ALWAYS),
  ADD_ADDR(33, Opcode.ADD_ADDR, 1, 1, 1, 2, CompareOpcode.ALWAYS),
  INT08_TO_INT16(34, Opcode.INT08_TO_INT16, 1, 1, 4, 5, CompareOpcode.ALWAYS),
  INT08_TO_INT32(35, Opcode.INT08_TO_INT32, 1, 1, 4, 5, CompareOpcode.ALWAYS),
  INT08_TO_INT64(36, Opcode.INT08_TO_INT64, 1, 1, 4, 5, CompareOpcode.ALWAYS),
  INT16_TO_INT32(37, Opcode.INT16_TO_INT32, 1, 1, 4, 5, CompareOpcode.ALWAYS),
  INT16_TO_INT64(38, Opcode.INT16_TO_INT64, 1, 1, 4, 5, CompareOpcode.ALWAYS),
  INT32_TO_INT64(40, Opcode.INT32_TO_INT64, 1, 1, 4, 5, CompareOpcode.ALWAYS),
  FLOAT32_TO_INT08(42, Opcode.FLOAT32_TO_INT08, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  FLOAT32_TO_INT16(43, Opcode.FLOAT32_TO_INT16, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  FLOAT32_TO_INT32(45, Opcode.FLOAT32_TO_INT32, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  FLOAT32_TO_INT64(46, Opcode.FLOAT32_TO_INT64, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  FLOAT32_TO_UINT08(47, Opcode.FLOAT32_TO_UINT08, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  FLOAT32_TO_UINT16(48, Opcode.FLOAT32_TO_UINT16, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  FLOAT32_TO_UINT32(49, Opcode.FLOAT32_TO_UINT32, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  FLOAT32_TO_UINT64(50, Opcode.FLOAT32_TO_UINT64, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  FLOAT64_TO_INT08(51, Opcode.FLOAT64_TO_INT08, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  FLOAT64_TO_INT16(52, Opcode.FLOAT64_TO_INT16, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  FLOAT64_TO_INT32(53, Opcode.FLOAT64_TO_INT32, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  FLOAT64_TO_INT64(54, Opcode.FLOAT64_TO_INT64, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  FLOAT64_TO_UINT08(55, Opcode.FLOAT64_TO_UINT08, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  FLOAT64_TO_UINT16(56, Opcode.FLOAT64_TO_UINT16, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  FLOAT64_TO_UINT32(57, Opcode.FLOAT64_TO_UINT32, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  FLOAT64_TO_UINT64(58, Opcode.FLOAT64_TO_UINT64, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  INT08_TO_FLOAT32(59, Opcode.INT08_TO_FLOAT32, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  INT16_TO_FLOAT32(60, Opcode.INT16_TO_FLOAT32, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  INT32_TO_FLOAT32(61, Opcode.INT32_TO_FLOAT32, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  INT64_TO_FLOAT32(62, Opcode.INT64_TO_FLOAT32, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  UINT08_TO_FLOAT32(63, Opcode.UINT08_TO_FLOAT32, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  UINT16_TO_FLOAT32(64, Opcode.UINT16_TO_FLOAT32, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  UINT32_TO_FLOAT32(65, Opcode.UINT32_TO_FLOAT32, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  UINT64_TO_FLOAT32(66, Opcode.UINT64_TO_FLOAT32, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  INT08_TO_FLOAT64(67, Opcode.INT08_TO_FLOAT64, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  INT16_TO_FLOAT64(68, Opcode.INT16_TO_FLOAT64, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  INT32_TO_FLOAT64(70, Opcode.INT32_TO_FLOAT64, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  INT64_TO_FLOAT64(71, Opcode.INT64_TO_FLOAT64, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  UINT08_TO_FLOAT64(73, Opcode.UINT08_TO_FLOAT64, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  UINT16_TO_FLOAT64(74, Opcode.UINT16_TO_FLOAT64, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  UINT32_TO_FLOAT64(76, Opcode.UINT32_TO_FLOAT64, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  UINT64_TO_FLOAT64(77, Opcode.UINT64_TO_FLOAT64, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  INT64_TO_STR_00_07(79, Opcode.INT64_TO_STR_00_07, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  INT64_TO_STR_08_15(80, Opcode.INT64_TO_STR_08_15, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  INT64_TO_STR_16_31(81, Opcode.INT64_TO_STR_16_31, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  FLOAT64_TO_STR_00_07(82, Opcode.FLOAT64_TO_STR_00_07, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  FLOAT64_TO_STR_08_15(83, Opcode.FLOAT64_TO_STR_08_15, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  FLOAT64_TO_STR_16_31(84, Opcode.FLOAT64_TO_STR_16_31, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  FLOAT32_TO_FLOAT64(88, Opcode.FLOAT32_TO_FLOAT64, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  FLOAT64_TO_FLOAT32(89, Opcode.FLOAT64_TO_FLOAT32, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  MONEY_TO_STR_00_07(90, Opcode.MONEY_TO_STR_00_07, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  MONEY_TO_STR_08_15(91, Opcode.MONEY_TO_STR_08_15, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  MONEY_TO_STR_16_31(92, Opcode.INT64_TO_STR_16_31, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  ABS_DBL(94, Opcode.ABS_DBL, 1, 1, 4, 5, CompareOpcode.ALWAYS),
  ABS_INT64(95, Opcode.ABS_INT64, 1, 1, 4, 5, CompareOpcode.ALWAYS),
  SQRT(96, Opcode.SQRT, 6, 1, 9, 10, CompareOpcode.ALWAYS),
  NOT(97, Opcode.NOT, 1, 1, 4, 5, CompareOpcode.ALWAYS),
  BIT_NOT(98, Opcode.BIT_NOT, 1, 1, 4, 5, CompareOpcode.ALWAYS),
  COPY(99, Opcode.COPY, 1, 1, 4, 5, CompareOpcode.ALWAYS),
  SWAP(-1, Opcode.SWAP, 1, 1, 7, 8, CompareOpcode.ALWAYS),
  SWAP_NEQ_DBL(-1, Opcode.SWAP_NEQ_DBL, 4, 1, 8, 9, CompareOpcode.NEQ_DBL),
  SWAP_EQ_DBL(-1, Opcode.SWAP_EQ_DBL, 4, 1, 8, 9, CompareOpcode.EQ_DBL),
  SWAP_LT_DBL(-1, Opcode.SWAP_LT_DBL, 4, 1, 8, 9, CompareOpcode.LT_DBL),
  SWAP_LTE_DBL(-1, Opcode.SWAP_LTE_DBL, 4, 1, 8, 9, CompareOpcode.LTE_DBL),
  SWAP_NEQ_INT64(-1, Opcode.SWAP_NEQ_INT64, 2, 1, 6, 7, CompareOpcode.NEQ_INT64),
  SWAP_EQ_INT64(-1, Opcode.SWAP_EQ_INT64, 2, 1, 6, 7, CompareOpcode.EQ_INT64),
  SWAP_LT_INT64(-1, Opcode.SWAP_LT_INT64, 2, 1, 6, 7, CompareOpcode.LT_INT64),
  SWAP_LTE_INT64(-1, Opcode.SWAP_LTE_INT64, 2, 1, 6, 7, CompareOpcode.LTE_INT64),
  SCHEDULE_TIMER(100, Opcode.SCHEDULE_TIMER, 1, 1, 0, 1, CompareOpcode.ALWAYS),
  SET_NANOTIME(101, Opcode.SET_NANOTIME, 1, 1, 0, 1, CompareOpcode.ALWAYS),
  SET_SOCKET_STATE(105, Opcode.SET_SOCKET_STATE, 1, 1, 1, 2, CompareOpcode.ALWAYS),
  IOCTL(106, Opcode.IOCTL, 1, 1, 3, 4, CompareOpcode.ALWAYS),
  STR_TO_INT64(107, Opcode.STR_TO_INT64, 2, 1, 6, 7, CompareOpcode.ALWAYS),
  STR_TO_MONEY(108, Opcode.STR_TO_MONEY, 2, 1, 6, 7, CompareOpcode.ALWAYS),
  STR_TO_TIMESTAMP(110, Opcode.STR_TO_TIMESTAMP, 2, 1, 6, 7, CompareOpcode.ALWAYS),
  STR_TO_FLOAT64(112, Opcode.STR_TO_FLOAT64, 2, 1, 6, 7, CompareOpcode.ALWAYS),
  NOP(0, Opcode.NOP, 1, 1, 0, 1, CompareOpcode.ALWAYS),
  IIF_NEQ_DBL(113, Opcode.IIF_NEQ_DBL, 4, 1, 7, 8, CompareOpcode.NEQ_DBL),
  IIF_EQ_DBL(114, Opcode.IIF_EQ_DBL, 4, 1, 7, 8, CompareOpcode.EQ_DBL),
  IIF_LT_DBL(115, Opcode.IIF_LT_DBL, 4, 1, 7, 8, CompareOpcode.LT_DBL),
  IIF_LTE_DBL(116, Opcode.IIF_LTE_DBL, 4, 1, 7, 8, CompareOpcode.LTE_DBL),
  IIF_NEQ_INT64(117, Opcode.IIF_NEQ_INT64, 2, 1, 5, 6, CompareOpcode.NEQ_INT64),
  IIF_EQ_INT64(118, Opcode.IIF_EQ_INT64, 2, 1, 5, 6, CompareOpcode.EQ_INT64),
  IIF_LT_INT64(119, Opcode.IIF_LT_INT64, 2, 1, 5, 6, CompareOpcode.LT_INT64),
  IIF_LTE_INT64(120, Opcode.IIF_LTE_INT64, 2, 1, 5, 6, CompareOpcode.LTE_INT64),
  BR_EQ_DBL(-1, Opcode.BR_EQ_DBL, 4, 1, 5, 6, CompareOpcode.EQ_DBL, true),
  BR_EQ_INT64(-1, Opcode.BR_EQ_INT64, 2, 1, 3, 4, CompareOpcode.EQ_INT64, true),
  BR_LTE_DBL(-1, Opcode.BR_LTE_DBL, 4, 1, 5, 6, CompareOpcode.LTE_DBL, true),
  BR_LTE_INT64(-1, Opcode.BR_LTE_INT64, 2, 1, 3, 4, CompareOpcode.LTE_INT64, true),
  BR_LT_DBL(-1, Opcode.BR_LT_DBL, 4, 1, 5, 6, CompareOpcode.LT_DBL, true),
  BR_LT_INT64(-1, Opcode.BR_LT_INT64, 2, 1, 3, 4, CompareOpcode.LT_INT64, true),
  BR_NEQ_DBL(-1, Opcode.BR_NEQ_DBL, 4, 1, 5, 6, CompareOpcode.NEQ_DBL, true),
  BR_NEQ_INT64(-1, Opcode.BR_NEQ_INT64, 2, 1, 3, 4, CompareOpcode.NEQ_INT64, true),
  BR(-1, Opcode.BR, 1, 1, 1, 2, CompareOpcode.ALWAYS, true),
  EXIT_BYTES(121, Opcode.EXIT, 1, 1, 1, 2, CompareOpcode.ALWAYS),
  SKIP(122, Opcode.SKIP, 1, 1, 1, 2, CompareOpcode.ALWAYS),
  SKIP_CASE(123, Opcode.SKIP_CASE, 1, 1, 1, 2, CompareOpcode.ALWAYS),
  GET_CHIPID(124, Opcode.GET_CHIPID, 1, 1, 2, 3, CompareOpcode.ALWAYS),
  GET_NANOTIME(125, Opcode.GET_NANOTIME, 1, 1, 2, 3, CompareOpcode.ALWAYS),
  EQ_DBL(-1, Opcode.EQ_DBL, 4, 1, 6, 7, CompareOpcode.EQ_DBL),
  LTE_DBL(-1, Opcode.LTE_DBL, 4, 1, 6, 7, CompareOpcode.LTE_DBL),
  LT_DBL(-1, Opcode.LT_DBL, 4, 1, 6, 7, CompareOpcode.LT_DBL),
  NEQ_DBL(-1, Opcode.NEQ_DBL, 4, 1, 6, 7, CompareOpcode.NEQ_DBL),
  EQ_INT64(-1, Opcode.EQ_INT64, 2, 1, 4, 5, CompareOpcode.EQ_INT64),
  LTE_INT64(-1, Opcode.LTE_INT64, 2, 1, 4, 5, CompareOpcode.LTE_INT64),
  LT_INT64(-1, Opcode.LT_INT64, 2, 1, 4, 5, CompareOpcode.LT_INT64),
  NEQ_INT64(-1, Opcode.NEQ_INT64, 2, 1, 4, 5, CompareOpcode.NEQ_INT64),
  TIME_WINDOW_MAX_DBL(126, Opcode.TIME_WINDOW_MAX_DBL, 1, 1, 30, 31, CompareOpcode.ALWAYS),
  TIME_WINDOW_MAX_INT64(127, Opcode.TIME_WINDOW_MAX_INT64, 1, 1, 30, 31, CompareOpcode.ALWAYS),
  TIME_WINDOW_MIN_DBL(111, Opcode.TIME_WINDOW_MIN_DBL, 1, 1, 30, 31, CompareOpcode.ALWAYS),
  TIME_WINDOW_MIN_INT64(109, Opcode.TIME_WINDOW_MIN_INT64, 1, 1, 30, 31, CompareOpcode.ALWAYS),
  TIME_WINDOW_SUM_DBL(104, Opcode.TIME_WINDOW_SUM_DBL, 1, 1, 30, 31, CompareOpcode.ALWAYS),
  TIME_WINDOW_SUM_INT64(103, Opcode.TIME_WINDOW_SUM_INT64, 1, 1, 30, 31, CompareOpcode.ALWAYS),
  TIME_WINDOW_MAX_TV_DBL(102, Opcode.TIME_WINDOW_MAX_TV_DBL, 1, 1, 30, 31, CompareOpcode.ALWAYS),
  TIME_WINDOW_MAX_TV_INT64(93, Opcode.TIME_WINDOW_MAX_TV_INT64, 1, 1, 30, 31, CompareOpcode.ALWAYS),
  TIME_WINDOW_MIN_TV_DBL(87, Opcode.TIME_WINDOW_MIN_TV_DBL, 1, 1, 30, 31, CompareOpcode.ALWAYS),
  TIME_WINDOW_MIN_TV_INT64(86, Opcode.TIME_WINDOW_MIN_TV_INT64, 1, 1, 30, 31, CompareOpcode.ALWAYS),
  TIME_WINDOW_SUM_TV_DBL(85, Opcode.TIME_WINDOW_SUM_TV_DBL, 1, 1, 30, 31, CompareOpcode.ALWAYS),
  TIME_WINDOW_SUM_TV_INT64(78, Opcode.TIME_WINDOW_SUM_TV_INT64, 1, 1, 30, 31, CompareOpcode.ALWAYS),
  STR_CONCAT(-1, Opcode.STR_CONCAT, 1, 1, 8, 9, CompareOpcode.ALWAYS),
  STR_CONCAT_FIXMSG(-1, Opcode.STR_CONCAT_FIXMSG, 1, 1, 13, 14, CompareOpcode.ALWAYS),
  STR_RSHIFT(-1, Opcode.STR_RSHIFT, 1, 1, 0, 1, CompareOpcode.ALWAYS),
  STR_TRIM(75, Opcode.STR_TRIM, 1, 1, 12, 13, CompareOpcode.ALWAYS),
  LOG_MESSAGE(-1, Opcode.LOG_MESSAGE, 1, 1, 0, 1, CompareOpcode.ALWAYS),
  HASHTABLE_GET(-1, Opcode.HASHTABLE_GET, 1, 1, 10, 11, CompareOpcode.NEQ_INT64),
  HASHTABLE_PUT(-1, Opcode.HASHTABLE_PUT, 1, 1, 0, 0, CompareOpcode.ALWAYS),
  HASHTABLE_GET_ENTRY_ADDR(-1, Opcode.HASHTABLE_GET_ENTRY_ADDR, 1, 1, 2, 3, CompareOpcode.ALWAYS),
  PRINTF_DECIMAL_INTEGER(72, Opcode.PRINTF_DECIMAL_INTEGER, 2, 1, 5, 6, CompareOpcode.ALWAYS),
  PACK_BYTES(-1, Opcode.PACK_BYTES, 1, 1, 5, 6, CompareOpcode.ALWAYS);

  private static final OpCode[] byCode = new OpCode[128];

  static {
    for (OpCode op : values()) {
      if (op.code >= 0) {
        assert byCode[op.code] == null : op;
        byCode[op.code] = op;
      }
    }
  }

  private final int code;
  private final Opcode kind;
  private final int arity;
  private final int readDelay;
  private final int writeDelay;
  private final int baseSize;
  private final CompareOpcode compare;
  private final boolean jump;

  OpCode(int code, Opcode kind, int arity, int readDelay, int writeDelay, int baseSize, CompareOpcode compare) {
    this(code, kind, arity, readDelay, writeDelay, baseSize, compare, false);
  }

  OpCode(int code, Opcode kind, int arity, int readDelay, int writeDelay, int baseSize, CompareOpcode compare,
      boolean jump) {
    this.code = code;
    this.kind = kind;
    this.arity = arity;
    this.readDelay = readDelay;
    this.writeDelay = writeDelay;
    this.baseSize = baseSize;
    this.compare = compare;
    this.jump = jump;
  }

  /** Returns the operation with the given code. */
  public static OpCode fromCode(int code) {
    OpCode op = code >= 0 && code < byCode.length ? byCode[code] : null;
    if (op == null) {
      throw new IllegalArgumentException("unknown opcode " + code);
    }
    return op;
  }

  /** The 7-bit code of the operation, -1 if it never selects itself. */
  public int getCode() {
    return code;
  }

  public String getMnemonic() {
    return name().toLowerCase();
  }

  /** The kind of instruction the operation belongs to. */
  public Opcode kind() {
    return kind;
  }

  /** Latency of the functional unit. */
  public int arity() {
    return arity;
  }

  public int readDelay() {
    return readDelay;
  }

  public int writeDelay() {
    return writeDelay;
  }

  public int getBaseSize() {
    return baseSize;
  }

  /** The condition the operation evaluates; {@link CompareOpcode#ALWAYS} if it evaluates none. */
  public CompareOpcode getCompareOpcode() {
    return compare;
  }

  public boolean isJump() {
    return jump;
  }

  /** For a jump, the cycle of its branch after its first cycle; -1 for the other operations. */
  public int getOffset() {
    return jump ? writeDelay : -1;
  }
}
