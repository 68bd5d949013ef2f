/*
 * Builds, once, a table that turns an Opcode constant's ordinal into a fixed number from 1 to 153,
 * so a lookup of ordinalMap[op.ordinal()] gives a value that does not move when the enum's
 * declaration order changes. The static initializer runs when the class is first initialized and
 * fills one slot per named constant, each in its own try block. If the loaded Opcode class lacks a
 * constant, the NoSuchFieldError is swallowed, that slot stays 0, and the remaining assignments
 * still run. Constants never named here also read 0.
 */
package alloc;

import app.compile.Opcode;

// Maps each Opcode ordinal to its case index for switch statements over Opcode.
class OpcodeSwitchMap2 {
    /**
     * The array is sized from values().length when the class initializes, so every ordinal of the
     * loaded Opcode class, 0 to length minus 1, is a valid index and a lookup with a real constant
     * cannot go out of bounds. Java zero-fills new int arrays, and no entry below assigns 0, so 0
     * marks a constant with no number. The final modifier fixes only the reference; the slots
     * themselves can still be written.
     */
    static final int[] ordinalMap = new int[Opcode.values().length];
    static {
        // Each assignment has its own try so that one missing constant cannot skip the rest. If
        // all the assignments shared a single block, a failure at COS would leave all 153 slots at
        // 0.
        try {
            // Worked case: if COS has ordinal 7, slot 7 becomes 1, and a lookup with Opcode.COS
            // returns 1 wherever COS sits in the enum later on.
            ordinalMap[Opcode.COS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        // The numbers rise by one in listing order, from 1 to 153, with no gaps and no repeats.
        // None of them is 0, so every listed constant can be told apart from an unlisted one.
        try {
            // Only NoSuchFieldError is caught. Any other error, such as one thrown while Opcode
            // itself initializes, escapes the static block, and this class then fails to
            // initialize.
            ordinalMap[Opcode.ADD_FLT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.ADD_DBL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.ADD_INT64.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.SUB_FLT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.SUB_DBL.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.SUB_INT64.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.MUL_FLT.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.MUL_DBL.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.MUL_INT64.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            // The number belongs to this entry, not to the enum. If MUL_MONEY moved to another
            // position in Opcode, its ordinal would change but this slot would still hold 11.
            ordinalMap[Opcode.MUL_MONEY.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Enum ordinals are unique, so each assignment writes a different slot. Reordering
            // these blocks would leave every lookup result the same, because each value is a
            // literal rather than a running counter.
            ordinalMap[Opcode.BIT_OR.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.BIT_XOR.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.BIT_AND.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.BIT_LSHIFT.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.BIT_RSHIFT.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.BIT_URSHIFT.ordinal()] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.DIV_FLT.ordinal()] = 18;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.DIV_DBL.ordinal()] = 19;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.DIV_MONEY.ordinal()] = 20;
        } catch (NoSuchFieldError e) {
        }
        try {
            // The listing follows neither the enum's own order nor any grouping by name. This
            // entry sits between DIV_MONEY and DIV_INT64 and simply takes the next number, 21.
            ordinalMap[Opcode.TIMESTAMP_TO_STR.ordinal()] = 21;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.DIV_INT64.ordinal()] = 22;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.MOD_INT64.ordinal()] = 23;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Like every entry, this one writes its slot exactly once and nothing here writes that
            // slot again, so a lookup for ADD_ADDR always reads 24 after initialization.
            ordinalMap[Opcode.ADD_ADDR.ordinal()] = 24;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.INT08_TO_INT16.ordinal()] = 25;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.INT08_TO_INT32.ordinal()] = 26;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.INT08_TO_INT64.ordinal()] = 27;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.INT16_TO_INT32.ordinal()] = 28;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.INT16_TO_INT64.ordinal()] = 29;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.INT32_TO_INT64.ordinal()] = 30;
        } catch (NoSuchFieldError e) {
        }
        try {
            // If FLOAT32_TO_INT08 were absent from the loaded enum, the field read would throw
            // before anything was stored. The error is caught, the value 31 is never placed in any
            // slot, and FLOAT32_TO_INT16 below still gets 32.
            ordinalMap[Opcode.FLOAT32_TO_INT08.ordinal()] = 31;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.FLOAT32_TO_INT16.ordinal()] = 32;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.FLOAT32_TO_INT32.ordinal()] = 33;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.FLOAT32_TO_INT64.ordinal()] = 34;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.FLOAT32_TO_UINT08.ordinal()] = 35;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.FLOAT32_TO_UINT16.ordinal()] = 36;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.FLOAT32_TO_UINT32.ordinal()] = 37;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.FLOAT32_TO_UINT64.ordinal()] = 38;
        } catch (NoSuchFieldError e) {
        }
        try {
            // The values run on unchanged across entries with similar names, so FLOAT64_TO_INT08
            // gets 39, eight past FLOAT32_TO_INT08's 31, because eight entries lie between them.
            ordinalMap[Opcode.FLOAT64_TO_INT08.ordinal()] = 39;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.FLOAT64_TO_INT16.ordinal()] = 40;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.FLOAT64_TO_INT32.ordinal()] = 41;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.FLOAT64_TO_INT64.ordinal()] = 42;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.FLOAT64_TO_UINT08.ordinal()] = 43;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.FLOAT64_TO_UINT16.ordinal()] = 44;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.FLOAT64_TO_UINT32.ordinal()] = 45;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.FLOAT64_TO_UINT64.ordinal()] = 46;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.INT08_TO_FLOAT32.ordinal()] = 47;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.INT16_TO_FLOAT32.ordinal()] = 48;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.INT32_TO_FLOAT32.ordinal()] = 49;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.INT64_TO_FLOAT32.ordinal()] = 50;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.UINT08_TO_FLOAT32.ordinal()] = 51;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.UINT16_TO_FLOAT32.ordinal()] = 52;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.UINT32_TO_FLOAT32.ordinal()] = 53;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.UINT64_TO_FLOAT32.ordinal()] = 54;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.INT08_TO_FLOAT64.ordinal()] = 55;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.INT16_TO_FLOAT64.ordinal()] = 56;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.INT32_TO_FLOAT64.ordinal()] = 57;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.INT64_TO_FLOAT64.ordinal()] = 58;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.UINT08_TO_FLOAT64.ordinal()] = 59;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.UINT16_TO_FLOAT64.ordinal()] = 60;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.UINT32_TO_FLOAT64.ordinal()] = 61;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.UINT64_TO_FLOAT64.ordinal()] = 62;
        } catch (NoSuchFieldError e) {
        }
        try {
            // The suffixes are kept exactly as the enum spells them. The entry is matched by
            // constant, and its value, 63, follows from its position in this list alone.
            ordinalMap[Opcode.INT64_TO_STR_00_07.ordinal()] = 63;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.INT64_TO_STR_08_15.ordinal()] = 64;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.INT64_TO_STR_16_31.ordinal()] = 65;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.FLOAT64_TO_STR_00_07.ordinal()] = 66;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.FLOAT64_TO_STR_08_15.ordinal()] = 67;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.FLOAT64_TO_STR_16_31.ordinal()] = 68;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Entries that share a prefix need not be contiguous. FLOAT32_TO_FLOAT64 takes 69
            // after the three FLOAT64_TO_STR entries, well away from the other FLOAT32 entries at
            // 31 to 38.
            ordinalMap[Opcode.FLOAT32_TO_FLOAT64.ordinal()] = 69;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.FLOAT64_TO_FLOAT32.ordinal()] = 70;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.MONEY_TO_STR_00_07.ordinal()] = 71;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.MONEY_TO_STR_08_15.ordinal()] = 72;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.ABS_DBL.ordinal()] = 73;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.ABS_INT64.ordinal()] = 74;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.SQRT.ordinal()] = 75;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.NOT.ordinal()] = 76;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.BIT_NOT.ordinal()] = 77;
        } catch (NoSuchFieldError e) {
        }
        try {
            // To number another constant, append a block like this one with the next unused value,
            // 154. Reusing a number that is already taken would make two constants return the same
            // result from a lookup.
            ordinalMap[Opcode.COPY.ordinal()] = 78;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.SWAP.ordinal()] = 79;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.SWAP_NEQ_DBL.ordinal()] = 80;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.SWAP_EQ_DBL.ordinal()] = 81;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.SWAP_LT_DBL.ordinal()] = 82;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.SWAP_LTE_DBL.ordinal()] = 83;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.SWAP_NEQ_INT64.ordinal()] = 84;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.SWAP_EQ_INT64.ordinal()] = 85;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.SWAP_LT_INT64.ordinal()] = 86;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.SWAP_LTE_INT64.ordinal()] = 87;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.SCHEDULE_TIMER.ordinal()] = 88;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.SET_NANOTIME.ordinal()] = 89;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.SET_SOCKET_STATE.ordinal()] = 90;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.IOCTL.ordinal()] = 91;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.STR_TO_INT64.ordinal()] = 92;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.STR_TO_MONEY.ordinal()] = 93;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.STR_TO_TIMESTAMP.ordinal()] = 94;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.STR_TO_FLOAT64.ordinal()] = 95;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Being listed is all that separates a constant from the default. Remove this block
            // and a lookup for NOP returns 0, just like any constant never named here.
            ordinalMap[Opcode.NOP.ordinal()] = 96;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.IIF_NEQ_DBL.ordinal()] = 97;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.IIF_EQ_DBL.ordinal()] = 98;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.IIF_LT_DBL.ordinal()] = 99;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.IIF_LTE_DBL.ordinal()] = 100;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.IIF_NEQ_INT64.ordinal()] = 101;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.IIF_EQ_INT64.ordinal()] = 102;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.IIF_LT_INT64.ordinal()] = 103;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.IIF_LTE_INT64.ordinal()] = 104;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Lookups compare numbers, not names, so BR_EQ_DBL at 105 and BR_EQ_INT64 at 106 are
            // as distinct as any other pair, even though their names differ only in the last part.
            ordinalMap[Opcode.BR_EQ_DBL.ordinal()] = 105;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.BR_EQ_INT64.ordinal()] = 106;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.BR_LTE_DBL.ordinal()] = 107;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.BR_LTE_INT64.ordinal()] = 108;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.BR_LT_DBL.ordinal()] = 109;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.BR_LT_INT64.ordinal()] = 110;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.BR_NEQ_DBL.ordinal()] = 111;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.BR_NEQ_INT64.ordinal()] = 112;
        } catch (NoSuchFieldError e) {
        }
        try {
            // BR follows the eight BR_ entries at 105 to 112, so it lands on 113. Each entry's
            // value is its 1-based position in this list.
            ordinalMap[Opcode.BR.ordinal()] = 113;
        } catch (NoSuchFieldError e) {
        }
        try {
            // After initialization the table is only read through plain array indexing. Nothing
            // here rebuilds it, so values set in this block stay until the class is unloaded or a
            // slot is written directly.
            ordinalMap[Opcode.EXIT.ordinal()] = 114;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.SKIP.ordinal()] = 115;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.SKIP_CASE.ordinal()] = 116;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.GET_CHIPID.ordinal()] = 117;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.GET_NANOTIME.ordinal()] = 118;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.EQ_DBL.ordinal()] = 119;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.LTE_DBL.ordinal()] = 120;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.LT_DBL.ordinal()] = 121;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.NEQ_DBL.ordinal()] = 122;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.EQ_INT64.ordinal()] = 123;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.LTE_INT64.ordinal()] = 124;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.LT_INT64.ordinal()] = 125;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.NEQ_INT64.ordinal()] = 126;
        } catch (NoSuchFieldError e) {
        }
        try {
            // The six TIME_WINDOW entries without TV, at 127 to 132, and the six with TV, at 133
            // to 138, take separate numbers. Every constant is keyed on its own ordinal regardless
            // of how similar the names are.
            ordinalMap[Opcode.TIME_WINDOW_MAX_DBL.ordinal()] = 127;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.TIME_WINDOW_MAX_INT64.ordinal()] = 128;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.TIME_WINDOW_MIN_DBL.ordinal()] = 129;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.TIME_WINDOW_MIN_INT64.ordinal()] = 130;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.TIME_WINDOW_SUM_DBL.ordinal()] = 131;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.TIME_WINDOW_SUM_INT64.ordinal()] = 132;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.TIME_WINDOW_MAX_TV_DBL.ordinal()] = 133;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.TIME_WINDOW_MAX_TV_INT64.ordinal()] = 134;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.TIME_WINDOW_MIN_TV_DBL.ordinal()] = 135;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.TIME_WINDOW_MIN_TV_INT64.ordinal()] = 136;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.TIME_WINDOW_SUM_TV_DBL.ordinal()] = 137;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.TIME_WINDOW_SUM_TV_INT64.ordinal()] = 138;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Missing-constant handling is the same for every entry. If STR_CONCAT were gone, 139
            // would go unused, STR_CONCAT_FIXMSG would still get 140, and the gap would not shift
            // any later number.
            ordinalMap[Opcode.STR_CONCAT.ordinal()] = 139;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.STR_CONCAT_FIXMSG.ordinal()] = 140;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.STR_RSHIFT.ordinal()] = 141;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.STR_TRIM.ordinal()] = 142;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.LOG_MESSAGE.ordinal()] = 143;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.IS_NULL.ordinal()] = 144;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.IS_NOT_NULL.ordinal()] = 145;
        } catch (NoSuchFieldError e) {
        }
        try {
            // A constant's number does not depend on any other constant being present.
            // HASHTABLE_GET keeps 146 even if one of the three HASHTABLE_ entries after it is
            // missing at run time.
            ordinalMap[Opcode.HASHTABLE_GET.ordinal()] = 146;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.HASHTABLE_PUT.ordinal()] = 147;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.HASHTABLE_REMOVE.ordinal()] = 148;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.HASHTABLE_GET_ENTRY_ADDR.ordinal()] = 149;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.PRINTF_DECIMAL_INTEGER.ordinal()] = 150;
        } catch (NoSuchFieldError e) {
        }
        try {
            // An Opcode that has any ordinal maps to a value from this table. WIRE reads 151 only
            // because this block ran without error; otherwise it reads 0.
            ordinalMap[Opcode.WIRE.ordinal()] = 151;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalMap[Opcode.PACK_BYTES.ordinal()] = 152;
        } catch (NoSuchFieldError e) {
        }
        try {
            // This is the last entry, so 153 is the highest value in the table. The array's length
            // comes from the enum and not from this count, so Opcode may hold more constants than
            // there are numbered entries, and those extra constants read 0.
            ordinalMap[Opcode.STR_LENGTH.ordinal()] = 153;
        } catch (NoSuchFieldError e) {
        }
    }
}
