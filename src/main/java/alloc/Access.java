/*
 * Builds pipeline timing patterns for each opcode and uses them to place instructions onto a
 * growing list of cycle slots. Each OperandPattern array lists stages at running slot offsets from
 * an instruction's start. Fixed-shape opcodes get their array once, in a static map filled by the
 * constructor; arrays that depend on operand counts are built lazily in opsFor and kept per
 * instance. reserve picks a starting slot, aligning branches and exits, and nextFreeSlot scans
 * forward using fits and canPlace against the ConditionChain already in each slot. assign then
 * records every stage through recordSlot, and the distance, slack and offset queries read the same
 * arrays to relate one instruction's writes to the next one's fetches.
 */
package alloc;

import static alloc.OperandPattern.FETCH;
import static alloc.OperandPattern.SELECT;
import static alloc.OperandPattern.WRITE;
import static alloc.PipelineStage.*;

import app.compile.AbstractInstruction;
import app.compile.AddressMode;
import opcodes.OpCode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Within a pattern array, each entry's opcode field is the number of slots it sits after the
 * previous entry, so stages land at running sums from the instruction's start slot; capacity is
 * fixed at 1.
 */
public class Access implements Scheduler {

  /**
   * Pattern for NOP: no stages at all, so totalDelay gives 1 and assign records nothing.
   */
  private static final OperandPattern[] EMPTY_OPS = new OperandPattern[] {};
  /**
   * Shared by every instance and keyed by OpCode; only the constructor fills it, and only while it
   * is empty, so the first instance populates it and later ones reuse it. Opcodes with no entry
   * fall through to keyedCache in opsFor.
   */
  private static final Map cache = new HashMap();
  /**
   * Per-instance arrays built from an instruction's operand counts, keyed by SlotKey, so
   * instructions with equal keys share one array.
   */
  private final Map keyedCache = new HashMap();

  /**
   * Index is the slot number; each entry is a ConditionChain of the stages recorded there, or null
   * for a slot nothing has touched. recordSlot grows it with nulls; the constructor's capacity
   * only presizes it.
   */
  private final List slots;
  /**
   * Highest slot index ever recorded; it stays 0 both when nothing is recorded and when only slot
   * 0 is used.
   */
  private int maxSlot = 0;

  /**
   * Fetch and opcode select share the start slot and the result is written one slot later, giving
   * a totalDelay of 2.
   */
  private static OperandPattern[] addressOps(int arity) {
    final OperandPattern op0 = new OperandPattern(0, FETCH_DATA_1_2, SELECT_OPCODE);
    final OperandPattern op1 = new OperandPattern(1, WRITE_RESULT);
    return new OperandPattern[] {
      op0, op1
    };
  }

  /**
   * With fetches > 0, the first entry fetches at offset 0 and carries tail (plus an immediate
   * select when div_imm > 0). It is followed by min(fetches, arity) one-slot tail entries, a
   * select with tail, then WRITE; for example arity 2 and fetches 4 give fetch, tail, tail,
   * select, WRITE. Without fetches the result is fetch, a select arity+1 slots later, then WRITE.
   * Every fetch-path entry carries tail, hence the non-null assertion.
   */
  private static OperandPattern[] divModOps(int arity, int div_imm, int fetches, PipelineStage tail) {
    OperandPattern fetch = FETCH;
    if (fetches > 0) {
      assert tail != null;
      if (div_imm > 0) {
        fetch = new OperandPattern(0, FETCH_DATA_1_2, SELECT_OPCODE_IMM, div_imm, tail);
      }
      else {
        fetch = new OperandPattern(0, FETCH_DATA_1_2, tail);
      }
      // Length arity+3 holds one fetch, arity middle entries, the select and the write; the min in
      // the loop keeps the middle run at no more than arity.
      OperandPattern[] ops = new OperandPattern[2 + arity - 1 + 2];
      int i=0;
      ops[i++] = fetch;
      for(int j=0; j<Math.min(fetches, 2 + arity - 2); j++) {
        ops[i++] =  new OperandPattern(1, tail);
      }
      ops[i++] =  new OperandPattern(1, SELECT_OPCODE, tail);
      ops[i++] = WRITE;
      return ops;
    }
    else {
      // The shared FETCH constant is used unless an immediate is needed. The select sits arity+1
      // slots after the fetch, so arity 2 puts it 3 slots later.
      if (div_imm > 0) {
        fetch = new OperandPattern(0, FETCH_DATA_1_2, SELECT_OPCODE_IMM, div_imm);
      }
      OperandPattern select = new OperandPattern(2 + arity - 1, SELECT_OPCODE);
      OperandPattern write = WRITE;
      return new OperandPattern[] {
        fetch, select, write
      };
    }
  }

  /**
   * Appends pad one-slot entries that each carry the delay stage. When pad is 0 or less, the very
   * array passed in is returned rather than a copy.
   */
  private static OperandPattern[] padOps(int pad, PipelineStage delay, OperandPattern... operands) {
    if (pad > 0) {
      OperandPattern[] ops = Arrays.copyOf(operands, operands.length + pad);
      for(int i=0; i<pad; i++) {
        ops[operands.length + i] = new OperandPattern(1, delay);
      }
      return ops;
    }
    else {
      return operands;
    }
  }

  /**
   * Adds one to the sum of offsets, giving the number of slots spanned from the start slot to the
   * last entry's slot inclusive. For example iifOps with arity 2 has offsets 0, 2, 1, 2, so the
   * result is 6. The constructor and opsFor assert this value against opcode delays and size
   * hints, so changing an offset must keep those in step.
   */
  private static int totalDelay(OperandPattern[] o) {
    int delay = 1;
    for(OperandPattern op : o) {
      delay += op.opcode;
    }
    return delay;
  }

  /**
   * With n = operands().length/2 inputs, a pointer fetch comes first, then n-1 string fetches one
   * slot apart, then a fixed run of selects and immediates, then writes to operands results,
   * results+1 and results+2. Since results is operandCount()-3, these are the last three operands.
   * The array size n+13 matches 1 + (n-1) + 13 entries exactly.
   */
  private static OperandPattern[] printfOps(AbstractInstruction instr) {
    int[] outputs = instr.operands();

    assert outputs.length % 2 == 0;
    int results = instr.operandCount() - 3;
    OperandPattern[] ops = new OperandPattern[11 + (outputs.length / 2) + 2];
    int index = 0;
    ops[index++] = new OperandPattern(0, FETCH_PTR_1_2, 0, SELECT_OPCODE_IMM, 2);
    for(int i=1; i< outputs.length / 2; i++) {
      ops[index++] = new OperandPattern(1, FETCH_STRING, i, SELECT_OPCODE_IMM, 3);
    }
    ops[index++] = SELECT;
    ops[index++] = SELECT;
    ops[index++] = SELECT;
    ops[index++] = new OperandPattern(1, SELECT_OPCODE_IMM, 78);
    ops[index++] = new OperandPattern(1, SELECT_OPCODE_IMM, 4);
    ops[index++] = SELECT;
    ops[index++] = new OperandPattern(1, SELECT_OPCODE_IMM, 85);
    ops[index++] = new OperandPattern(1, SELECT_OPCODE_IMM, 86);
    // The first two writes share their slots with zero immediates; the final write comes two slots
    // after the last immediate.
    ops[index++] = new OperandPattern(1, WRITE_RESULT, results + 0, SELECT_OPCODE_IMM, 0);
    ops[index++] = new OperandPattern(1, WRITE_RESULT, results + 1, SELECT_OPCODE_IMM,0);
    ops[index++] = SELECT;
    ops[index++] = new OperandPattern(1, SELECT_OPCODE_IMM, 87);
    ops[index++] = new OperandPattern(2, WRITE_RESULT, results + 2);
    return ops;
  }

  /**
   * pairs = inputCount/2 and must be at least 2. The first entry fetches pair 1 along with an
   * immediate copy of pair 0. Any pairs beyond 2 are fetched one slot apart, the first of them
   * also writing result 2; with exactly 2 pairs, a bare write of 2 takes that place. Flags follow
   * 11 slots later and a backward branch one slot after that, both waiting on the memory read. For
   * 2 pairs this gives 4 entries and totalDelay 1+0+1+11+1 = 14; for 4 pairs, 5 entries and 15.
   */
  private static OperandPattern[] hashGetOps(AbstractInstruction instr) {
    assert instr.inputCount() > 0;
    assert instr.inputCount() % 2 == 0;
    int pairs = instr.inputCount() / 2;
    assert pairs >= 2;
    OperandPattern[] ops = new OperandPattern[Math.max(pairs, 3) + 1];
    int index = 0;

    ops[index++] = new OperandPattern(0, FETCH_DATA_1_2, 1, FETCH_IMM_1_AS_3, 0, SELECT_OPCODE_IMM, 10);
    if(pairs > 2) {
      ops[index++] = new OperandPattern(1, FETCH_DATA_1_2, 2, WRITE_RESULT, 2, SELECT_OPCODE_IMM, 11);
      for(int i=3; i<pairs; i++) {
        ops[index++] = new OperandPattern(1, FETCH_DATA_1_2, i, SELECT_OPCODE_IMM, 11);
      }
    }
    else {
      ops[index++] = new OperandPattern(1, WRITE_RESULT, 2);
    }
    // Slots holding WAIT_MEM_READ_COMPLETE may not fall inside another pattern's gap in fits, and
    // they stop alignSlot from walking past them.
    ops[index++] = new OperandPattern(11, SET_CONDITION_FLAGS, WAIT_MEM_READ_COMPLETE);
    ops[index++] = new OperandPattern(1, BRANCH_1OP_BACK, WAIT_MEM_READ_COMPLETE);
    return ops;
  }

  /**
   * One FETCH_DATA_1 entry per input pair, one slot apart; the first carries immediate 13 and the
   * rest 12. totalDelay equals pairs, e.g. 3 pairs give offsets 0, 1, 1 and a total of 3.
   */
  private static OperandPattern[] hashPutOps(AbstractInstruction instr) {
    assert instr.inputCount() % 2 == 0;
    int pairs = instr.inputCount() / 2;
    assert pairs > 0;
    int size = pairs;
    assert size > 0;
    OperandPattern[] ops = new OperandPattern[size];
    int index = 0;

    ops[index++] = new OperandPattern(0, FETCH_DATA_1, 0, SELECT_OPCODE_IMM, 13);
    for(int i=1; i<pairs; i++) {
      ops[index++] = new OperandPattern(1, FETCH_DATA_1, i, SELECT_OPCODE_IMM, 12);
    }
    return ops;
  }

  /**
   * The second input is fetched arity slots after the first, flags and select follow one slot
   * later, and the result two slots after that, for a totalDelay of arity+4.
   */
  private static OperandPattern[] iifOps(int arity) {
    OperandPattern fetch0 = new OperandPattern(0, FETCH_DATA_1_2, 0);
    OperandPattern fetch1 = new OperandPattern(arity, FETCH_DATA_1_2, 1);
    OperandPattern flags = new OperandPattern(1, SET_CONDITION_FLAGS, SELECT_OPCODE);
    OperandPattern result = new OperandPattern(2, WRITE_RESULT);
    return new OperandPattern[] {
      fetch0, fetch1, flags, result
    };
  }

  /**
   * pairs = inputCount/2 + 1 entries: one fetch per input pair in its own slot, then a trailing
   * entry holding NO_OVERLAP_EOP and NO_OVERLAP_LOG_AND_SOCKET. inputCount 6 gives fetches of 0, 1
   * and 2 plus the trailer, so totalDelay is 4. The first and last entries share
   * NO_OVERLAP_LOG_AND_SOCKET with socketStateOps, so whether log and socket-state stages can meet
   * in one slot is up to ConditionChain.accepts.
   */
  private static OperandPattern[] logOps(AbstractInstruction instr) {
    assert instr.inputCount() % 2 == 0;
    int pairs = instr.inputCount() / 2 + 1;
    OperandPattern[] ops = new OperandPattern[pairs];
    int index = 0;

    ops[index++] = new OperandPattern(0, FETCH_DATA_1_2, 0, SELECT_OPCODE_IMM, 75, NO_OVERLAP_LOG_AND_SOCKET, 0);
    for(int i=1; i<pairs-1; i++) {
      ops[index++] = new OperandPattern(1, FETCH_DATA_1_2, i, SELECT_OPCODE_IMM, 75, NO_OVERLAP_EOP, 0);
    }
    ops[index++] = new OperandPattern(1, NO_OVERLAP_EOP, NO_OVERLAP_LOG_AND_SOCKET);
    return ops;
  }

  /**
   * Size is destinations+6, and every entry after the first is one slot later, so totalDelay
   * equals size. count adds each destination's odd-indexed int operand; when the running sum
   * reaches 8, delta marks that entry and 8 is subtracted. An entry three places after a mark gets
   * immediate 109, and an entry two places after one holding 109 also writes the next extended
   * result.
   */
  private static OperandPattern[] packOps(AbstractInstruction instr) {
    assert instr.inputCount() % 2 == 0;
    int destinations = instr.inputCount() / 2;
    int size = 1 + destinations + 3 + 2;
    OperandPattern[] ops = new OperandPattern[size];
    int index = 0;
    ops[index++] = new OperandPattern(0, SELECT_OPCODE_IMM, 72);
    int[] delta = new int[size];
    int count = 0;
    int extended = 0;

    for (int i = 0; i < destinations; i++) {
      int remap = 0;
      // The remap look-back is two entries; requiring index >= 6 means the earliest possible 109
      // (a mark at entry 1 shows up at entry 4) is already in place before the check can succeed.
      if (index >= 6 && ops[index - 2].hasOperand(SELECT_OPCODE_IMM, 109)) {
        remap = 1;
      }
      // Trace: with 2 destinations whose operands are both 8, entries 1 and 2 are marked. Padding
      // then gives SELECT at 3, 109 at 4 and 5, and writes of extended 0 and 1 at 6 and 7.
      count += instr.getIntOperand(i * 2 + 1);
      if (count >= 8) {
        delta[index] = 8;
        count -= 8;
      }

      if (index >= 4 && delta[index - 3] == 8) {
        if (remap != 0) {
          ops[index++] = new OperandPattern(1, FETCH_BYTE_ARRAY, i, SELECT_OPCODE_IMM, 109, WRITE_RESULT, extended++);
        }
        else {
          ops[index++] = new OperandPattern(1, FETCH_BYTE_ARRAY, i, SELECT_OPCODE_IMM, 109);
        }
      }
      else if (remap != 0) {
        ops[index++] = new OperandPattern(1, FETCH_BYTE_ARRAY, i, WRITE_RESULT, extended++);
      }
      else {
        ops[index++] = new OperandPattern(1, FETCH_BYTE_ARRAY, i);
      }
    }

    // Padding applies the same rules without fetching or counting, so marks set by the last
    // destinations still yield their 109 and writes as long as they fall before size.
    while (index < size) {
      int remap = 0;
      if (index >= 6 && ops[index - 2].hasOperand(SELECT_OPCODE_IMM, 109)) {
        remap = 1;
      }

      if (index >= 4 && delta[index - 3] == 8) {
        if (remap != 0) {
          ops[index++] = new OperandPattern(1, SELECT_OPCODE_IMM, 109, WRITE_RESULT, extended++);
        }
        else {
          ops[index++] = new OperandPattern(1, SELECT_OPCODE_IMM, 109);
        }
      }
      else if (remap != 0) {
        ops[index++] = new OperandPattern(1, WRITE_RESULT, extended++);
      }
      else {
        ops[index++] = SELECT;
      }
    }

    return ops;
  }

  /**
   * The data fetch and the immediate fetch share the start slot; the select is arity+1 slots
   * later, then WRITE.
   */
  private static OperandPattern[] wordFetchOps(int arity) {
    OperandPattern fetch0 = new OperandPattern(0, FETCH_DATA_1, FETCH_IMM_2);
    OperandPattern select = new OperandPattern(2 + arity - 1, SELECT_OPCODE);
    OperandPattern result = WRITE;
    return new OperandPattern[] {
      fetch0, select, result
    };
  }

  /**
   * Flags are set arity slots after the fetch, and the result select has offset 0, so it shares
   * the flags slot. The constructor passes 2 for integer compares and 4 for double compares rather
   * than op.arity().
   */
  private static OperandPattern[] evalCondOps(int arity) {
    OperandPattern op0 = FETCH;
    OperandPattern op1 = new OperandPattern(1 + arity - 1, SET_CONDITION_FLAGS);
    OperandPattern op2 = new OperandPattern(0, SELECT_EVAL_COND_RESULT);
    OperandPattern op3 = WRITE;
    return new OperandPattern[] {
      op0, op1, op2, op3
    };
  }

  /**
   * Two one-slot entries, both carrying NO_OVERLAP_LOG_AND_SOCKET; minDistance spaces consecutive
   * socket-state instructions by this span.
   */
  private static OperandPattern[] socketStateOps() {
    return new OperandPattern[] {
      new OperandPattern(0, FETCH_DATA_1_2, SELECT_OPCODE, NO_OVERLAP_LOG_AND_SOCKET),
      new OperandPattern(1, NO_OVERLAP_EOP, NO_OVERLAP_LOG_AND_SOCKET),
    };
  }

  /**
   * Used for STR_CONCAT. With n = operands().length/2, a pointer fetch comes first, then n-1
   * string fetches one slot apart, immediate 4, and eight SELECTs. n+9 entries matches 1 + (n-1) +
   * 1 + 8 exactly.
   */
  private static OperandPattern[] branchCompareOps(AbstractInstruction instr) {
    int[] outputs = instr.operands();
    assert outputs.length % 2 == 0;
    OperandPattern[] ops = new OperandPattern[9 + (outputs.length / 2)];
    int index = 0;
    ops[index++] = new OperandPattern(0, FETCH_PTR_1_2, 0, SELECT_OPCODE_IMM, 2);
    for(int i=1; i< outputs.length / 2; i++) {
      ops[index++] = new OperandPattern(1, FETCH_STRING, i, SELECT_OPCODE_IMM, 3);
    }
    ops[index++] = new OperandPattern(1, SELECT_OPCODE_IMM, 4);
    for(int i=0; i<8; i++) {
      ops[index++] = SELECT;
    }
    return ops;
  }

  /**
   * Same lead-in as branchCompareOps, followed by six SELECTs, immediate 93 and one more SELECT;
   * again n+9 entries.
   */
  private static OperandPattern[] strLengthOps(AbstractInstruction instr) {
    int[] outputs = instr.operands();
    assert outputs.length % 2 == 0;
    OperandPattern[] ops = new OperandPattern[9 + (outputs.length / 2)];
    int index = 0;
    ops[index++] = new OperandPattern(0, FETCH_PTR_1_2, 0, SELECT_OPCODE_IMM, 2);
    for(int i=1; i< outputs.length / 2; i++) {
      ops[index++] = new OperandPattern(1, FETCH_STRING, i, SELECT_OPCODE_IMM, 3);
    }
    ops[index++] = new OperandPattern(1, SELECT_OPCODE_IMM, 4);
    for(int i=0; i<6; i++) {
      ops[index++] = SELECT;
    }
    ops[index++] = new OperandPattern(1, SELECT_OPCODE_IMM, 93);
    ops[index++] = SELECT;
    return ops;
  }

  /**
   * pairs = sourceCount/2. The layout is: up to two plain loads, up to two loads overlapped with
   * immediate 111, nop 111-only entries when pairs is below 4, loads with writes for pairs beyond
   * 4, padLeft 111 entries with writes, then padRight plain writes. For 1 pair this gives fetch,
   * 111 two slots later, then write 0 two slots after that: 3 entries, totalDelay 5. For 3 pairs
   * it gives 7 one-slot entries writing targets 0 to 2.
   */
  private static OperandPattern[] strRshiftOps(AbstractInstruction instr) {
    assert instr.sourceCount() % 2 == 0;
    int pairs = instr.sourceCount() / 2;
    assert pairs <= instr.operandCount();
    int loadFirst = Math.min(pairs, 2);
    int loadOverlap = Math.max(0, Math.min(pairs - 2, 2));
    int nop = Math.max(0, Math.min(4 - pairs, Math.min(pairs, 2)));
    int loadLast = Math.max(0, pairs - 4);
    int padLeft = Math.max(0, pairs - 2);
    int padRight = Math.min(pairs, 2);
    assert loadFirst <= 2;
    int size = loadFirst + loadOverlap + nop + loadLast + padLeft + padRight;
    OperandPattern[] ops = new OperandPattern[size];
    int index = 0;
    int offset = 0;
    int target = 0;
    // offset counts pairs fetched so far and target counts results written, both in order; the
    // first fetch is unconditional at offset 0.
    ops[index++] = new OperandPattern(0, FETCH_DATA_1, offset, FETCH_IMM_2, offset); offset++;
    for(int i=0; i<loadFirst-1; i++) {
      ops[index++] = new OperandPattern(1, FETCH_DATA_1, offset, FETCH_IMM_2, offset); offset++;
    }
    for(int i=0; i<loadOverlap; i++) {
      ops[index++] = new OperandPattern(1, FETCH_DATA_1, offset, FETCH_IMM_2, offset, SELECT_OPCODE_IMM, 111); offset++;
    }
    if (nop > 0) {
      // With one load, the first 111 moves two slots after the fetch. With two loads it is one
      // slot after the second fetch, so either way it lands at slot 2 from the start.
      if (loadFirst < 2) {
        ops[index++] = new OperandPattern(1 + (2 - loadFirst), SELECT_OPCODE_IMM, 111);
      }
      else {
        ops[index++] = new OperandPattern(1, SELECT_OPCODE_IMM, 111);
      }
      for(int i=0; i<nop-1; i++) {
        ops[index++] = new OperandPattern(1, SELECT_OPCODE_IMM, 111);
      }
    }
    for(int i=0; i<loadLast; i++) {
      ops[index++] = new OperandPattern(1, FETCH_DATA_1, offset, FETCH_IMM_2, offset, SELECT_OPCODE_IMM, 111, WRITE_RESULT, target++); offset++;
    }
    for(int i=0; i<padLeft; i++) {
      ops[index++] = new OperandPattern(1, SELECT_OPCODE_IMM, 111, WRITE_RESULT, target++);
    }
    // padRight below 2 means a single pair: its only write goes 2 - (1 - 1) = 2 slots later.
    // Otherwise the two writes follow one slot apart.
    if (padRight < 2) {
      ops[index++] = new OperandPattern(2 - (padRight - 1), WRITE_RESULT, target++);
      for(int i=0; i<padRight-1; i++) {
        ops[index++] = new OperandPattern(1, WRITE_RESULT, target++);
      }
    }
    else {
      for(int i=0; i<padRight; i++) {
        ops[index++] = new OperandPattern(1, WRITE_RESULT, target++);
      }
    }
    return ops;
  }

  /**
   * FETCH comes first, then a fetch with immediate 69 for each further pair, one more 69, ten
   * NO_OVERLAP_STR entries and a select, then the result writes for numRequested = operandCount.
   * stage is always 0 and is also used as an operand index. Size is pairs+13 for one requested
   * result and pairs+n+13 for n ≥ 2.
   */
  private static OperandPattern[] strTrimOps(AbstractInstruction instr) {
    assert instr.sourceCount() % 2 == 0;
    int stage = 0;
    int pairs = (instr.sourceCount() + 1) / 2;
    int numRequested = instr.operandCount();
    OperandPattern[] ops = new OperandPattern[1 + pairs + 10 + 1 + 1 + numRequested - Math.max(0, 2 - numRequested)];
    int index = 0;

    ops[index++] = FETCH;
    for(int i=1; i<pairs; i++) {
      ops[index++] = new OperandPattern(1, FETCH_DATA_1_2, i, SELECT_OPCODE_IMM, 69);
    }
    ops[index++] = new OperandPattern(1, SELECT_OPCODE_IMM, 69);
    for(int i=0; i<10; i++) {
      ops[index++] = new OperandPattern(1, NO_OVERLAP_STR, stage);
    }
    ops[index++] = new OperandPattern(1, SELECT_OPCODE, stage);

    // For one result, write 0 comes two slots after the last select. For n ≥ 2 there is one
    // select, then n-2 selects that also write 0 to n-3, then plain writes of n-2 and n-1; n = 3
    // gives select, select+write 0, write 1, write 2.
    if (numRequested < 2) {
      for(int i=1; i<numRequested; i++) {
        ops[index++] = new OperandPattern(1, SELECT_OPCODE, stage);
      }
      ops[index++] = new OperandPattern(2 - numRequested + 1, WRITE_RESULT, stage);
      for(int i=1; i<numRequested; i++) {
        ops[index++] = new OperandPattern(1, WRITE_RESULT, i);
      }
    }
    else {
      for(int i=1; i<2; i++) {
        ops[index++] = new OperandPattern(1, SELECT_OPCODE, stage);
      }
      for(int i=0; i<numRequested-2; i++) {
        ops[index++] = new OperandPattern(1, SELECT_OPCODE, stage, WRITE_RESULT, i);
      }
      for(int i=numRequested-2; i<numRequested; i++) {
        ops[index++] = new OperandPattern(1, WRITE_RESULT, i);
      }
    }
    return ops;
  }

  /**
   * Used for SWAP. Immediate 17 comes arity+1 slots after the fetch, immediate 103 arity+2 after
   * that, then two writes; totalDelay is 2*arity+6, e.g. 10 for arity 2.
   */
  private static OperandPattern[] cmpWordOps(int arity) {
    OperandPattern fetch0 = new OperandPattern(0, FETCH_DATA_1_2);
    OperandPattern select = new OperandPattern(2 + arity - 1, SELECT_OPCODE_IMM, 17);
    OperandPattern xor = new OperandPattern(2 + arity, SELECT_OPCODE_IMM, 103);
    OperandPattern write0 = new OperandPattern(1, WRITE_RESULT, 0);
    OperandPattern write1 = new OperandPattern(1, WRITE_RESULT, 1);
    return new OperandPattern[] {
      fetch0, select, xor, write0, write1
    };
  }

  /**
   * The second input is fetched arity slots after the first; flags with 44, then 104, then writes
   * 0 and 1 follow one slot apart, for a totalDelay of arity+5.
   */
  private static OperandPattern[] condPairOps(int arity) {
    OperandPattern fetch0 = new OperandPattern(0, FETCH_DATA_1_2, 0);
    OperandPattern fetch1 = new OperandPattern(arity, FETCH_DATA_1_2, 1);
    OperandPattern flags = new OperandPattern(1, SET_CONDITION_FLAGS, SELECT_OPCODE_IMM, 44);
    OperandPattern merge = new OperandPattern(1, SELECT_OPCODE_IMM, 104);
    OperandPattern write0 = new OperandPattern(1, WRITE_RESULT, 0);
    OperandPattern write1 = new OperandPattern(1, WRITE_RESULT, 1);
    return new OperandPattern[] {
      fetch0, fetch1, flags, merge, write0, write1
    };
  }

  /**
   * Data fetch at the start slot, select arity+1 slots later, then WRITE; for arity 1 the select
   * is 2 slots after the fetch.
   */
  private static OperandPattern[] fetchOnlyOps(int arity) {
    OperandPattern op0 = new OperandPattern(0, FETCH_DATA_1);
    OperandPattern op1 = new OperandPattern(2 + arity - 1, SELECT_OPCODE);
    OperandPattern op2 = WRITE;
    return new OperandPattern[] {
      op0, op1, op2
    };
  }

  /**
   * Fills the static cache by switching on each OpCode's kind. Kinds whose case ends without
   * setting operands get no entry and are built per instruction in opsFor. Any kind not named
   * throws UnsupportedOperationException, so a new kind needs a case here.
   */
  public Access(int safeCycles) {
    this.slots = new ArrayList<ConditionChain>(safeCycles * 20);

    // Only an empty cache is filled; conditional branch padding is taken from baseOffset() of the
    // instance that fills it.
    if (cache.isEmpty()) {
      for(OpCode op : OpCode.values()) {
        OperandPattern[] operands = null;
        switch (op.kind()) {
          case INT08_TO_INT16:
          case INT08_TO_INT32:
          case INT08_TO_INT64:
          case INT16_TO_INT32:
          case INT16_TO_INT64:
          case INT32_TO_INT64:
          case FLOAT32_TO_INT08:
          case FLOAT32_TO_INT16:
          case FLOAT32_TO_INT32:
          case FLOAT32_TO_INT64:
          case FLOAT32_TO_UINT08:
          case FLOAT32_TO_UINT16:
          case FLOAT32_TO_UINT32:
          case FLOAT32_TO_UINT64:
          case FLOAT64_TO_INT08:
          case FLOAT64_TO_INT16:
          case FLOAT64_TO_INT32:
          case FLOAT64_TO_INT64:
          case FLOAT64_TO_UINT08:
          case FLOAT64_TO_UINT16:
          case FLOAT64_TO_UINT32:
          case FLOAT64_TO_UINT64:
          case INT08_TO_FLOAT32:
          case INT16_TO_FLOAT32:
          case INT32_TO_FLOAT32:
          case INT64_TO_FLOAT32:
          case UINT08_TO_FLOAT32:
          case UINT16_TO_FLOAT32:
          case UINT32_TO_FLOAT32:
          case UINT64_TO_FLOAT32:
          case INT08_TO_FLOAT64:
          case INT16_TO_FLOAT64:
          case INT32_TO_FLOAT64:
          case INT64_TO_FLOAT64:
          case UINT08_TO_FLOAT64:
          case UINT16_TO_FLOAT64:
          case UINT32_TO_FLOAT64:
          case UINT64_TO_FLOAT64:
          case INT64_TO_STR_00_07:
          case INT64_TO_STR_08_15:
          case INT64_TO_STR_16_31:
          case FLOAT64_TO_STR_00_07:
          case FLOAT64_TO_STR_08_15:
          case FLOAT64_TO_STR_16_31:
          case FLOAT32_TO_FLOAT64:
          case FLOAT64_TO_FLOAT32:
          case MONEY_TO_STR_00_07:
          case MONEY_TO_STR_08_15:
          case ABS_DBL:
          case ABS_INT64:
          case SQRT:
          case NOT:
          case BIT_NOT:
          case COPY:
            operands = fetchOnlyOps(op.arity());
            break;

          case MOD_INT64:
          case DIV_INT64:
            operands = divModOps(op.arity(), 9, 2 + op.arity(), NO_OVERLAP_DIV_INT);
            break;

          case ADD_ADDR:
            operands = addressOps(op.arity());
            break;

          case BIT_LSHIFT:
          case BIT_RSHIFT:
          case BIT_URSHIFT:
          case BIT_AND:
          case BIT_XOR:
          case BIT_OR:
          case DIV_DBL:
          case DIV_FLT:
          case DIV_MONEY:
          case ADD_DBL:
          case ADD_FLT:
          case ADD_INT64:
          case SUB_DBL:
          case SUB_FLT:
          case SUB_INT64:
          case MUL_DBL:
          case MUL_FLT:
          case MUL_INT64:
          case MUL_MONEY:
          case TIMESTAMP_TO_STR:
            operands = divModOps(op.arity(), 0, 0, null);
            break;

          case WIRE:
            break;

          case PACK_BYTES:
            break;

          case SWAP:
            operands = cmpWordOps(op.arity());
            break;

          case SWAP_LTE_INT64:
          case SWAP_LT_INT64:
          case SWAP_EQ_INT64:
          case SWAP_NEQ_INT64:
          case SWAP_LTE_DBL:
          case SWAP_LT_DBL:
          case SWAP_EQ_DBL:
          case SWAP_NEQ_DBL:
            operands = condPairOps(op.arity());
            break;

          case IS_NOT_NULL:
            break;

          case IS_NULL:
            break;

          case LOG_MESSAGE:
            break;

          case SET_SOCKET_STATE:
            operands = socketStateOps();
            break;

          case IOCTL:
            // One NO_OVERLAP_OUT entry is reused for three consecutive slots after the fetch, for
            // a totalDelay of 4.
            OperandPattern out = new OperandPattern(1, NO_OVERLAP_OUT);
            operands = new OperandPattern[] {
                    new OperandPattern(0, FETCH_DATA_1_2, SELECT_OPCODE), out, out, out
            };
            break;

          case STR_TO_FLOAT64:
          case STR_TO_TIMESTAMP:
          case STR_TO_MONEY:
          case STR_TO_INT64:
            // The second input is fetched one slot after the first, and the select comes arity+1
            // slots after that.
            OperandPattern op0 = FETCH;
            OperandPattern op1 = new OperandPattern(1, FETCH_DATA_1_2, 1);
            OperandPattern op2 = new OperandPattern(2 + op.arity() - 1, SELECT_OPCODE);
            OperandPattern op3 = WRITE;
            operands = new OperandPattern[] {
              op0, op1, op2, op3
            };
            break;

          case STR_CONCAT:
          case STR_CONCAT_FIXMSG:
            break;

          case NOP:
            operands = EMPTY_OPS;
            break;

          case IIF_LTE_INT64:
          case IIF_LT_INT64:
          case IIF_EQ_INT64:
          case IIF_NEQ_INT64:
          case IIF_LTE_DBL:
          case IIF_LT_DBL:
          case IIF_EQ_DBL:
          case IIF_NEQ_DBL:
            operands = iifOps(op.arity());
            break;

          case BR_LTE_INT64:
          case BR_LT_INT64:
          case BR_EQ_INT64:
          case BR_NEQ_INT64:
          case BR_LTE_DBL:
          case BR_LT_DBL:
          case BR_EQ_DBL:
          case BR_NEQ_DBL:
            operands = conditionalBranchOps(op.arity());
            break;

          case BR:
            OperandPattern opA = new OperandPattern(0, SET_CONDITION_FLAGS);
            OperandPattern opB = new OperandPattern(1, PipelineStage.BRANCH);
            // With pad 0, padOps returns opA and opB unchanged: flags in the start slot, branch
            // one slot later.
            operands = padOps(0, DELAY_BRANCH, opA, opB);
            break;

          case SCHEDULE_TIMER:
          case SET_NANOTIME:
            operands = new OperandPattern[] {
              new OperandPattern(0, FETCH_DATA_1_2, SELECT_OPCODE)
            };
            break;

          case EXIT:
            // Select with EOP in the start slot and one DELAY_EXIT a slot later, totalDelay 2;
            // assign's skip assertion looks for DELAY_EXIT in the start slot.
            operands = padOps(1, DELAY_EXIT, new OperandPattern(0, SELECT_OPCODE, EOP));
            break;

          case SKIP:
            operands = padOps(1, DELAY_EXIT, new OperandPattern(0, SELECT_OPCODE, EOP));
            break;

          case SKIP_CASE:
            operands = padOps(1, DELAY_EXIT, new OperandPattern(0, SELECT_OPCODE, EOP));
            break;

          case GET_CHIPID:
          case GET_NANOTIME:
            operands = new OperandPattern[] {
              new OperandPattern(0, SELECT_OPCODE), WRITE
            };
            break;

          case EQ_INT64:
          case NEQ_INT64:
          case LT_INT64:
          case LTE_INT64:
            operands = evalCondOps(2);
            break;

          case EQ_DBL:
          case NEQ_DBL:
          case LT_DBL:
          case LTE_DBL:
            operands = evalCondOps(4);
            break;

          case HASHTABLE_GET_ENTRY_ADDR:
            // The write of operand 2 comes two slots after immediate 102, for a totalDelay of 3.
            operands = new OperandPattern[] {
              new OperandPattern(0, SELECT_OPCODE_IMM, 102),
              new OperandPattern(2, WRITE_RESULT, 2)
            };
            break;

          case TIME_WINDOW_MAX_DBL:
          case TIME_WINDOW_MAX_INT64:
          case TIME_WINDOW_MIN_DBL:
          case TIME_WINDOW_MIN_INT64:
          case TIME_WINDOW_SUM_DBL:
          case TIME_WINDOW_SUM_INT64:
            // The first entry has offset 1, so fetching begins the slot after the start. Eleven
            // fetches are followed by a select 10 slots later, selects that write 0 to 5, and
            // writes 6 and 7, for a totalDelay of 31.
            operands = new OperandPattern[]{
                    new OperandPattern(1, FETCH_DATA_1_2, 0, SELECT_OPCODE_IMM, 1),
                    new OperandPattern(1, FETCH_DATA_1_2, 1), new OperandPattern(1, FETCH_DATA_1_2, 2),
                    new OperandPattern(1, FETCH_DATA_1_2, 3),
                    new OperandPattern(1, FETCH_DATA_1_2, 4), new OperandPattern(1, FETCH_DATA_1_2, 5),
                    new OperandPattern(1, FETCH_DATA_1_2, 6), new OperandPattern(1, FETCH_DATA_1_2, 7),
                    new OperandPattern(1, FETCH_DATA_1_2, 8), new OperandPattern(1, FETCH_DATA_1_2, 9),
                    new OperandPattern(1, FETCH_DATA_1_2, 10),
                    new OperandPattern(10, SELECT_OPCODE),
                    new OperandPattern(1, SELECT_OPCODE),
                    new OperandPattern(1, SELECT_OPCODE, WRITE_RESULT, 0),
                    new OperandPattern(1, SELECT_OPCODE, WRITE_RESULT, 1),
                    new OperandPattern(1, SELECT_OPCODE, WRITE_RESULT, 2),
                    new OperandPattern(1, SELECT_OPCODE, WRITE_RESULT, 3),
                    new OperandPattern(1, SELECT_OPCODE, WRITE_RESULT, 4),
                    new OperandPattern(1, SELECT_OPCODE, WRITE_RESULT, 5),
                    new OperandPattern(1, WRITE_RESULT, 6),
                    new OperandPattern(1, WRITE_RESULT, 7),
            };
            break;

          case TIME_WINDOW_MAX_TV_DBL:
          case TIME_WINDOW_MAX_TV_INT64:
          case TIME_WINDOW_MIN_TV_DBL:
          case TIME_WINDOW_MIN_TV_INT64:
          case TIME_WINDOW_SUM_TV_DBL:
          case TIME_WINDOW_SUM_TV_INT64:
            // Also spans 31: eleven fetches, selects at +2 and +1, fourteen select/write entries,
            // and two plain writes.
            operands = new OperandPattern[]{
                    new OperandPattern(1, FETCH_DATA_1_2, 0, SELECT_OPCODE_IMM, 1),
                    new OperandPattern(1, FETCH_DATA_1_2, 1),
                    new OperandPattern(1, FETCH_DATA_1_2, 2),
                    new OperandPattern(1, FETCH_DATA_1_2, 3),
                    new OperandPattern(1, FETCH_DATA_1_2, 4),
                    new OperandPattern(1, FETCH_DATA_1_2, 5),
                    new OperandPattern(1, FETCH_DATA_1_2, 6),
                    new OperandPattern(1, FETCH_DATA_1_2, 7),
                    new OperandPattern(1, FETCH_DATA_1_2, 8),
                    new OperandPattern(1, FETCH_DATA_1_2, 9),
                    new OperandPattern(1, FETCH_DATA_1_2, 10),
                    new OperandPattern(2, SELECT_OPCODE_IMM, 41),
                    new OperandPattern(1, SELECT_OPCODE_IMM, 41),
                    new OperandPattern(1, SELECT_OPCODE_IMM, 41, WRITE_RESULT, 0),
                    new OperandPattern(1, SELECT_OPCODE_IMM, 41, WRITE_RESULT, 1),
                    new OperandPattern(1, SELECT_OPCODE_IMM, 41, WRITE_RESULT, 2),
                    new OperandPattern(1, SELECT_OPCODE_IMM, 41, WRITE_RESULT, 3),
                    new OperandPattern(1, SELECT_OPCODE_IMM, 41, WRITE_RESULT, 4),
                    new OperandPattern(1, SELECT_OPCODE_IMM, 41, WRITE_RESULT, 5),
                    new OperandPattern(1, SELECT_OPCODE, WRITE_RESULT, 6),
                    new OperandPattern(1, SELECT_OPCODE, WRITE_RESULT, 7),
                    new OperandPattern(1, SELECT_OPCODE, WRITE_RESULT, 8),
                    new OperandPattern(1, SELECT_OPCODE, WRITE_RESULT, 9),
                    new OperandPattern(1, SELECT_OPCODE, WRITE_RESULT, 10),
                    new OperandPattern(1, SELECT_OPCODE, WRITE_RESULT, 11),
                    new OperandPattern(1, SELECT_OPCODE, WRITE_RESULT, 12),
                    new OperandPattern(1, SELECT_OPCODE, WRITE_RESULT, 13),
                    new OperandPattern(1, WRITE_RESULT, 14),
                    new OperandPattern(1, WRITE_RESULT, 15),
            };
            break;

          case PRINTF_DECIMAL_INTEGER:
            operands = wordFetchOps(op.arity());
            break;

          case COS:
          case STR_RSHIFT:
          case STR_TRIM:
          case HASHTABLE_PUT:
          case HASHTABLE_GET:
          case HASHTABLE_REMOVE:
            break;

          default:
            throw new UnsupportedOperationException(op.name());
        }

        // Only patterned kinds are cached and checked: readDelay plus writeDelay must equal
        // totalDelay, e.g. 2 for EXIT.
        if (operands != null) {
          cache.put(op, operands);
          assert op.readDelay() + op.writeDelay() == totalDelay(operands) : "" + op;
        }
      }
    }
  }

  /**
   * Pads the list with nulls through the slot, so size becomes at least slot+1. The first stage in
   * a slot creates its chain and later stages push onto it.
   */
  private void recordSlot(int slot, PipelineStage stage, AbstractInstruction instr, int operand) {
    if (slot >= slots.size()) {
      for(int i = slots.size(); i <= slot; i++) {
        slots.add(null);
      }
    }
    ConditionChain chain = (ConditionChain) slots.get(slot);
    if (chain == null) {
      slots.set(slot, new ConditionChain(stage, instr, operand));
    }
    else {
      chain.push(stage, instr, operand);
    }
    this.maxSlot = Math.max(maxSlot, slot);
  }

  /**
   * Each entry's absolute slot is slot plus the running sum of offsets, and every stage is
   * recorded with its operand index. The instruction must fit exactly at slot, so pass the value
   * reserve returned; a skip must not start in a slot already holding DELAY_EXIT. For example
   * fetchOnlyOps with arity 1 at slot 10 records the fetch at 10 and the select at 12.
   */
  @Override
  public void assign(int slot, AbstractInstruction instr) {
    assert nextFreeSlot(instr, slot) == slot;
    assert !instr.isSkip() || (slotAt(slot) == null || !slotAt(slot).contains(DELAY_EXIT));

    int base = slot;
    for(OperandPattern pattern : opsFor(instr)) {
      base += pattern.opcode;
      for (int i = 0; i < pattern.operands.length; i++) {
        recordSlot(base, pattern.operands[i], instr, pattern.operandIndices[i]);
      }
    }
  }

  // walks back towards the expected slot, stopping at branches, pending reads and opcode selects
  private int alignSlot(int slot, int expectedSlot) {
    // Nothing moves unless slot >= expectedSlot, and the walk never goes below slot -
    // expectedSlot: slot 10 with expected 3 stops at 7 or above. It also halts on
    // WAIT_MEM_READ_COMPLETE in the current slot or a BRANCH just before it. Since slot >
    // threshold >= 0, slot-1 is never negative. The result is only a start for nextFreeSlot.
    if (slot >= expectedSlot) {
      int threshold = slot - expectedSlot;
      while (slot > threshold && !slotHas(slot, PipelineStage.BRANCH)
          && (!slotHas(slot, WAIT_MEM_READ_COMPLETE) & !slotHas(slot-1, PipelineStage.BRANCH))
          && !slotHas(slot-1, PipelineStage.SELECT_OPCODE)
          && !slotHas(slot-1, PipelineStage.DELAY_BRANCH)) {
        slot--;
      }
    }
    return slot;
  }

  /**
   * An instance method because padding comes from baseOffset(). FETCH is followed by flags arity
   * slots later and the branch one slot after that; with baseOffset 0 there are three entries and
   * a totalDelay of arity+2.
   */
  private OperandPattern[] conditionalBranchOps(int arity) {
    OperandPattern op0 = FETCH;
    OperandPattern op1 = new OperandPattern(1 + arity - 1, SET_CONDITION_FLAGS);
    OperandPattern op2 = new OperandPattern(1, PipelineStage.BRANCH);
    return padOps(baseOffset(), DELAY_BRANCH, op0, op1, op2);
  }

  /**
   * For each entry, the gap slots from the current position up to (not including) the entry's slot
   * must hold no WAIT_MEM_READ_COMPLETE, and that slot must accept each stage via canPlace.
   * Offset-0 entries check no gap. Offsets 0 and 3 from slot 5 check slots 5 to 7 and then place
   * at 8.
   */
  private boolean fits(int index, OperandPattern[] operands) {
    for(OperandPattern pattern : operands) {
      int max = index + pattern.opcode;
      for(int i=index; i<max; i++) {
        ConditionChain value = slotAt(i);
        if (value != null && value.contains(WAIT_MEM_READ_COMPLETE)) {
          return false;
        }
      }
      index += pattern.opcode;
      for(PipelineStage stage : pattern.operands) {
        if (!canPlace(index, stage)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Half-open range [from, to); it is capped at maxSlot+1 because no later slot holds a chain, and
   * from == to gives false.
   */
  public boolean hasUseBetween(int from, int to, PipelineStage check) {
    int max = Math.min(to, maxSlot + 1);
    for(int i=from; i< max; i++) {
      if (slotHas(i, check)) {
        return true;
      }
    }
    return false;
  }

  public boolean slotHas(int slot, PipelineStage stage) {
    ConditionChain chain = slotAt(slot);
    return chain != null && chain.contains(stage);
  }

  /**
   * Returns null past the end of the list; a negative slot reaches ArrayList.get and throws
   * IndexOutOfBoundsException.
   */
  public ConditionChain slotAt(int slot) {
    if (slot < slots.size()) {
      return (ConditionChain) slots.get(slot);
    }
    else {
      return null;
    }
  }

  /**
   * Returns the first slot at or after min where fits succeeds. Slots beyond the list always fit,
   * so the result is at most max(min, slots.size()).
   */
  private int nextFreeSlot(AbstractInstruction instr, int min) {
    OperandPattern[] pattern = opsFor(instr);
    int i = min;
    while (i < slots.size()) {
      if (fits(i, pattern)) {
        break;
      }
      i++;
    }
    return i;
  }

  /**
   * Returns 0 here. It sets the number of DELAY_BRANCH pads in conditional branches and how many
   * slots reserve looks back for EXIT and SKIP.
   */
  protected int baseOffset() { return 0; }

  /**
   * For each operand whose value equals register, finds the largest offset of a write stage naming
   * that operand index; returns -1 when none does. The offset is relative to the instruction's
   * start: cmpWordOps with arity 2 places write 1 at 0+3+4+1+1 = 9.
   */
  public int lastWriteSlot(AbstractInstruction instr, int register) {
    int index = -1;
    for(int operand = 0; operand < instr.operandCount(); operand++) {
      if (instr.operandValue(operand) == register) {
        OperandPattern[] operands = opsFor(instr);
        assert operands != null;
        int base = 0;
        for(OperandPattern pattern : operands) {
          base += pattern.opcode;
          for(int i=0; i< pattern.operands.length; i++) {
            if (pattern.operands[i].isWriteResult() && pattern.operandIndices[i] == operand) {
              index = Math.max(index, base);
            }
          }
        }
      }
    }
    return index;
  }

  /**
   * Taken from the opcode spec's writeDelay.
   */
  @Override
  public int earliest(AbstractInstruction instr) {
    return instr.getOpcodeSpec().writeDelay();
  }

  /**
   * The highest recorded index, which is one less than getSlotCount once anything has been
   * recorded.
   */
  @Override
  public int getCount() {
    return maxSlot;
  }

  /**
   * Equals earliest plus totalDelay of the instruction's pattern.
   */
  @Override
  public int latest(AbstractInstruction instr) {
    return slack(instr) + earliest(instr);
  }

  /**
   * The number of slots the instruction's pattern spans, via totalDelay.
   */
  @Override
  public int slack(AbstractInstruction instr) {
    return totalDelay(opsFor(instr));
  }

  /**
   * BR is aligned backwards. EXIT and SKIP move one slot later, without aligning, when a BRANCH
   * lies in the baseOffset() slots before; otherwise they align. The slot >= count guard keeps
   * that range non-negative, and with baseOffset 0 the range is empty. Other opcodes, SKIP_CASE
   * included, start unchanged; nextFreeSlot then finds the first fit.
   */
  @Override
  public int reserve(final int startSlot, final AbstractInstruction instr) {
    int slot = startSlot;
    switch (instr.getOpcode()) {
      case BR:
        slot = alignSlot(slot, earliest(instr));
        break;

      case EXIT:
      case SKIP:
        int count = baseOffset();
        if (slot >= count && hasUseBetween(slot - count, slot, PipelineStage.BRANCH)) {
          slot++;
          break;
        }
        slot = alignSlot(slot, earliest(instr));
        break;
    }
    return nextFreeSlot(instr, slot);
  }

  /**
   * The static cache is checked first, then keyedCache by SlotKey, then the array is built from
   * the opcode. PACK_BYTES is rebuilt on every call, never stored, and skips the size-hint
   * assertion that other built arrays must pass.
   */
  private OperandPattern[] opsFor(AbstractInstruction instr) {
    OperandPattern[] value = (OperandPattern[]) cache.get(instr.getOpcodeSpec());
    if (value == null) {
      SlotKey key = new SlotKey(instr);
      value = (OperandPattern[]) keyedCache.get(key);
      if (value == null) {
        switch (instr.getOpcode()) {
          case STR_CONCAT:
            value = branchCompareOps(instr);
            break;

          case STR_CONCAT_FIXMSG:
            value = printfOps(instr);
            break;

          case STR_RSHIFT:
            value = strRshiftOps(instr);
            break;

          case STR_TRIM:
            value = strTrimOps(instr);
            break;

          case LOG_MESSAGE:
            value = logOps(instr);
            break;

          case HASHTABLE_GET:
            value = hashGetOps(instr);
            break;

          case HASHTABLE_PUT:
            value = hashPutOps(instr);
            break;

          case HASHTABLE_REMOVE:
            assert false;
            break;

          case PACK_BYTES:
            return packOps(instr);

          case STR_LENGTH:
            value = strLengthOps(instr);
            break;
        }
        assert value != null :instr.toString();
        keyedCache.put(key, value);
        assert instr.getSizeHint() == totalDelay(value) : "" + instr.getOpcodeSpec();
      }
    }
    return value;
  }

  /**
   * The result is the largest gap between the offset at which current writes a used register and
   * the offset at which next fetches it, plus one when current is a fetch.
   */
  @Override
  public int maxDistance(AbstractInstruction current, AbstractInstruction next, Set uses) {
    // Small cases skip the per-register scan: slack for fetches, slack minus one otherwise.
    if (current.operandCount() <= 1 && next.sourceCount() <= 2) {
      return current.isFetch() ? slack(current) : slack(current) - 1;
    }
    int distance = 0;
    for(Object o : uses) {
      int arg = ((Integer)o).intValue();
      int use = lastWriteSlot(current, arg);
      // If current never writes a used register, the same slack-based fallback applies.
      if (use == -1) {
        return current.isFetch() ? slack(current) : slack(current) - 1;
      }
      assert use != -1;
      int def = producerSlot(next, arg, true);
      // If next has no matching fetch or indirect write, its opcode arity stands in as the read
      // offset.
      if (def == -1) {
        assert next.initialOperands() != next.operands();
        def = next.getOpcodeSpec().arity();
      }
      // Example: a write at offset 5 and a fetch at offset 2 give 3, which becomes 4 if current is
      // a fetch.
      distance = Math.max(distance, use - def);
    }
    assert distance <= slack(current);
    int result = distance;
    if (current.isFetch()) {
      result++;
    }

    return result;
  }

  /**
   * Inputs come in pairs, so input i matches fetch stages indexed i/2. With fetch true, the first
   * matching fetch offset is returned, which is the earliest since the shown offsets never
   * decrease. Otherwise the maximum is kept. For inputs {7, a, 9, b} and arg 9, i is 2 and pair
   * 1's fetch is sought.
   */
  public int producerSlot(AbstractInstruction instr, int arg, boolean fetch) {
    OperandPattern[] operands = opsFor(instr);
    assert operands != null;
    int maxDef = -1;
    int[] ops = instr.operands();
    for(int i=0; i<instr.inputCount(); i++) {
      if (ops[i] == arg) {
        int base = 0;
        for(OperandPattern pattern : operands) {
          base += pattern.opcode;
          for(int j=0; j< pattern.operands.length; j++) {
            if (pattern.operands[j].isFetch() && pattern.operandIndices[j] == i/2) {
              if (fetch) {
                return base;
              }
              else {
                 maxDef = Math.max(maxDef, base);
              }
            }
          }
        }
      }
    }

    // Writes to INDIRECT operands holding arg also count, as the largest such offset; -1 means
    // neither loop matched.
    for(int i=0; i<instr.operandCount(); i++) {
      if (instr.operandValue(i) == arg && instr.accessMode(i) == AddressMode.INDIRECT) {
        int base = 0;
        for(OperandPattern pattern : operands) {
          base += pattern.opcode;
          for(int j=0; j< pattern.operands.length; j++) {
            if (pattern.operands[j].isWriteResult() && pattern.operandIndices[j] == i) {
              maxDef = Math.max(maxDef, base);
            }
          }
        }
      }
    }
    return maxDef;
  }

  @Override
  public int getCapacity() {
    return 1;
  }

  /**
   * Two SET_SOCKET_STATE in a row need 2 slots, because each spans two slots (offsets 0 and 1), so
   * the next starts after the previous one's last slot; every other pairing needs 1.
   */
  @Override
  public int minDistance(AbstractInstruction current, AbstractInstruction next, Set uses) {
    switch (current.getOpcode()) {
      case SET_SOCKET_STATE:
        switch (next.getOpcode()) {
          case SET_SOCKET_STATE:
            return 2;

          default:
            return 1;
        }

      default:
        return 1;
    }
  }

  /**
   * Slots past the list or holding no chain accept any stage; otherwise the chain's accepts
   * decides.
   */
  private boolean canPlace(int slot, PipelineStage stage) {
    if (slot >= this.slots.size()) {
      return true;
    }
    ConditionChain chain = slotAt(slot);
    return chain == null || chain.accepts(stage);
  }

  /**
   * The list size, which is maxSlot+1 once anything has been recorded and 0 before that.
   */
  public int getSlotCount() { return slots.size(); }
}
