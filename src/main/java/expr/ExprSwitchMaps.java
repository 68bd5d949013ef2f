/*
 * Builds seven lookup tables that turn an enum constant's ordinal into a small fixed integer
 * label. There is one table each for expression categories, unary operators, null checks,
 * conversion types, time-window operators, type kinds and binary operators. Each table is an int
 * array sized to its enum's constant count, so indexing it with constant.ordinal() gives a label
 * from 1 upward, or 0 for any constant the table does not list. The static initializer fills every
 * table once, when the class is initialized. Each store sits in its own try block, so a constant
 * that is absent at run time leaves only its own slot at 0 instead of stopping initialization.
 */
package expr;

import types.TypeKind;

/**
 * Package-private with no instance members, so only code in package expr can reach the tables, and
 * it does so through the static fields. Java runs the static initializer once, under the
 * class-initialization lock, before any field is first read, so a reader never sees a half-filled
 * table.
 */
class ExprSwitchMaps {
    /**
     * Indexed by ExprCategory ordinal; holds labels 1 to 5 for the five listed categories and 0
     * for any other category.
     */
    static final int[] exprCategoryMap;
    /**
     * Indexed by UnaryOp ordinal; 1, 2 and 3 for NEG, NOT and BIT_NOT, and 0 elsewhere.
     */
    static final int[] unaryOpMap;
    /**
     * Indexed by NullCheck ordinal; 1 for IS_NULL, 2 for IS_NOT_NULL, and 0 for any other
     * constant.
     */
    static final int[] nullCheckMap;
    /**
     * Indexed by ConversionType ordinal; the largest table, with labels 1 to 102 for the listed
     * conversions.
     */
    static final int[] conversionTypeMap;
    /**
     * Indexed by TimeWindowOp ordinal; labels 1 to 6 for the absolute-value and trigonometric/root
     * operators listed below.
     */
    static final int[] timeWindowOpMap;
    /**
     * Indexed by types.TypeKind ordinal, the only table keyed by an enum from another package;
     * labels 1 to 15.
     */
    static final int[] typeKindMap;
    /**
     * Indexed by BinaryOp ordinal; labels 1 to 19 covering logical, arithmetic, bitwise, shift and
     * comparison operators.
     */
    static final int[] binaryOpMap;


    static {
        // Each table must be allocated before its first store, and each static final field must be
        // assigned exactly once in this block. The length comes from values() at initialization
        // time, so every ordinal of the loaded enum is a valid index, and Java's default fills
        // unlisted slots with 0.
        exprCategoryMap = new int[ExprCategory.values().length];
        // NoSuchFieldError is thrown when the enum class loaded at run time has no constant of the
        // referenced name. Catching it per store skips just that one label and keeps the rest of
        // the table usable.
        try {
            // The stored label is the position in this list, not the ordinal. For example, if
            // LOGICAL happened to be the enum's third constant (ordinal 2), slot 2 would get 1,
            // and every unlisted category would still read 0.
            exprCategoryMap[ExprCategory.LOGICAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            exprCategoryMap[ExprCategory.RELATIONAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            exprCategoryMap[ExprCategory.REF.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            exprCategoryMap[ExprCategory.NULLTEST.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            exprCategoryMap[ExprCategory.LIST.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        // The same pattern repeats for each enum: allocate by constant count, then store 1, 2, 3
        // and so on in the listed order, each store guarded on its own.
        unaryOpMap = new int[UnaryOp.values().length];
        try {
            unaryOpMap[UnaryOp.NEG.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            unaryOpMap[UnaryOp.NOT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            unaryOpMap[UnaryOp.BIT_NOT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Two labels only; a lookup that yields 0 here means the NullCheck constant is neither
        // IS_NULL nor IS_NOT_NULL.
        nullCheckMap = new int[NullCheck.values().length];
        try {
            nullCheckMap[NullCheck.IS_NULL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            nullCheckMap[NullCheck.IS_NOT_NULL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // Labels run in listing order, grouped by source type rather than by enum order:
        // float-to-integer first, then money targets, integer-to-float, float-to-float,
        // integer-to-integer, string targets, string sources and money sources.
        conversionTypeMap = new int[ConversionType.values().length];
        try {
            // Labels 1 to 8 cover FLOAT64 to each signed and unsigned integer width, and labels 9
            // to 16 repeat the same eight targets from FLOAT32.
            conversionTypeMap[ConversionType.FLOAT64_TO_INT08.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.FLOAT64_TO_INT16.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.FLOAT64_TO_INT32.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.FLOAT64_TO_INT64.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.FLOAT64_TO_UINT08.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.FLOAT64_TO_UINT16.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.FLOAT64_TO_UINT32.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.FLOAT64_TO_UINT64.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.FLOAT32_TO_INT08.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.FLOAT32_TO_INT16.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.FLOAT32_TO_INT32.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.FLOAT32_TO_INT64.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.FLOAT32_TO_UINT08.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.FLOAT32_TO_UINT16.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.FLOAT32_TO_UINT32.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.FLOAT32_TO_UINT64.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        // FLOAT32_TO_MONEY takes 17 and FLOAT64_TO_MONEY takes 18, so here the FLOAT32 source
        // comes before FLOAT64, unlike the integer-target groups above.
        try {
            conversionTypeMap[ConversionType.FLOAT32_TO_MONEY.ordinal()] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.FLOAT64_TO_MONEY.ordinal()] = 18;
        } catch (NoSuchFieldError e) {
        }
        // Labels 19 to 32 pair each integer source up to UINT32 with a FLOAT64 label followed by a
        // FLOAT32 label. For example, INT16 gets 21 and 22. UINT64 sources to float appear later,
        // at 65 and 66.
        try {
            conversionTypeMap[ConversionType.INT08_TO_FLOAT64.ordinal()] = 19;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.INT08_TO_FLOAT32.ordinal()] = 20;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.INT16_TO_FLOAT64.ordinal()] = 21;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.INT16_TO_FLOAT32.ordinal()] = 22;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.INT32_TO_FLOAT64.ordinal()] = 23;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.INT32_TO_FLOAT32.ordinal()] = 24;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.INT64_TO_FLOAT64.ordinal()] = 25;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.INT64_TO_FLOAT32.ordinal()] = 26;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.UINT08_TO_FLOAT64.ordinal()] = 27;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.UINT08_TO_FLOAT32.ordinal()] = 28;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.UINT16_TO_FLOAT64.ordinal()] = 29;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.UINT16_TO_FLOAT32.ordinal()] = 30;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.UINT32_TO_FLOAT64.ordinal()] = 31;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.UINT32_TO_FLOAT32.ordinal()] = 32;
        } catch (NoSuchFieldError e) {
        }
        // Labels 33 to 40 map each of the eight integer widths to MONEY, signed widths first.
        try {
            conversionTypeMap[ConversionType.INT08_TO_MONEY.ordinal()] = 33;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.INT16_TO_MONEY.ordinal()] = 34;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.INT32_TO_MONEY.ordinal()] = 35;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.INT64_TO_MONEY.ordinal()] = 36;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.UINT08_TO_MONEY.ordinal()] = 37;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.UINT16_TO_MONEY.ordinal()] = 38;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.UINT32_TO_MONEY.ordinal()] = 39;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.UINT64_TO_MONEY.ordinal()] = 40;
        } catch (NoSuchFieldError e) {
        }
        // The two float-to-float conversions take 41 and 42.
        try {
            conversionTypeMap[ConversionType.FLOAT64_TO_FLOAT32.ordinal()] = 41;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.FLOAT32_TO_FLOAT64.ordinal()] = 42;
        } catch (NoSuchFieldError e) {
        }
        // Labels 43 to 54 cover signed-to-signed width changes; each source lists its three other
        // signed widths in increasing size.
        try {
            conversionTypeMap[ConversionType.INT08_TO_INT16.ordinal()] = 43;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.INT08_TO_INT32.ordinal()] = 44;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.INT08_TO_INT64.ordinal()] = 45;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.INT16_TO_INT08.ordinal()] = 46;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.INT16_TO_INT32.ordinal()] = 47;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.INT16_TO_INT64.ordinal()] = 48;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.INT32_TO_INT08.ordinal()] = 49;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.INT32_TO_INT16.ordinal()] = 50;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.INT32_TO_INT64.ordinal()] = 51;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.INT64_TO_INT08.ordinal()] = 52;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.INT64_TO_INT16.ordinal()] = 53;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.INT64_TO_INT32.ordinal()] = 54;
        } catch (NoSuchFieldError e) {
        }
        // Labels 55 to 64 list unsigned-source conversions to signed integers, with labels
        // following listing order only.
        try {
            conversionTypeMap[ConversionType.UINT08_TO_INT16.ordinal()] = 55;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.UINT08_TO_INT32.ordinal()] = 56;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.UINT08_TO_INT64.ordinal()] = 57;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.UINT16_TO_INT08.ordinal()] = 58;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.UINT16_TO_INT16.ordinal()] = 59;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.UINT16_TO_INT64.ordinal()] = 60;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.UINT32_TO_INT08.ordinal()] = 61;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.UINT32_TO_INT16.ordinal()] = 62;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.UINT32_TO_INT64.ordinal()] = 63;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.UINT64_TO_INT08.ordinal()] = 64;
        } catch (NoSuchFieldError e) {
        }
        // UINT64 float targets take 65 and 66 and its remaining signed targets take 67 and 68,
        // after UINT64_TO_INT08 at 64, so one source's labels need not be contiguous.
        try {
            conversionTypeMap[ConversionType.UINT64_TO_FLOAT64.ordinal()] = 65;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.UINT64_TO_FLOAT32.ordinal()] = 66;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.UINT64_TO_INT16.ordinal()] = 67;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.UINT64_TO_INT32.ordinal()] = 68;
        } catch (NoSuchFieldError e) {
        }
        // Labels 69 to 78 convert each numeric type to STR: FLOAT64 and FLOAT32 first, then signed
        // and unsigned integers.
        try {
            conversionTypeMap[ConversionType.FLOAT64_TO_STR.ordinal()] = 69;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.FLOAT32_TO_STR.ordinal()] = 70;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.INT08_TO_STR.ordinal()] = 71;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.INT16_TO_STR.ordinal()] = 72;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.INT32_TO_STR.ordinal()] = 73;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.INT64_TO_STR.ordinal()] = 74;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.UINT08_TO_STR.ordinal()] = 75;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.UINT16_TO_STR.ordinal()] = 76;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.UINT32_TO_STR.ordinal()] = 77;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.UINT64_TO_STR.ordinal()] = 78;
        } catch (NoSuchFieldError e) {
        }
        // Labels 79 to 89 parse from STR. STR_TO_MONEY (88) is listed before STR_TO_UINT64 (89),
        // so the labels do not follow width order here.
        try {
            conversionTypeMap[ConversionType.STR_TO_FLOAT64.ordinal()] = 79;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.STR_TO_FLOAT32.ordinal()] = 80;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.STR_TO_INT08.ordinal()] = 81;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.STR_TO_INT16.ordinal()] = 82;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.STR_TO_INT32.ordinal()] = 83;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.STR_TO_INT64.ordinal()] = 84;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.STR_TO_UINT08.ordinal()] = 85;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.STR_TO_UINT16.ordinal()] = 86;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.STR_TO_UINT32.ordinal()] = 87;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.STR_TO_MONEY.ordinal()] = 88;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.STR_TO_UINT64.ordinal()] = 89;
        } catch (NoSuchFieldError e) {
        }
        // The two timestamp conversions take 90 (from string) and 91 (to string); no other
        // timestamp conversion is listed.
        try {
            conversionTypeMap[ConversionType.STR_TO_TIMESTAMP.ordinal()] = 90;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.TIMESTAMP_TO_STR.ordinal()] = 91;
        } catch (NoSuchFieldError e) {
        }
        // Labels 92 to 102 convert MONEY to STR, to both floats and to each of the eight integer
        // widths.
        try {
            conversionTypeMap[ConversionType.MONEY_TO_STR.ordinal()] = 92;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.MONEY_TO_FLOAT32.ordinal()] = 93;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.MONEY_TO_FLOAT64.ordinal()] = 94;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.MONEY_TO_INT08.ordinal()] = 95;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.MONEY_TO_INT16.ordinal()] = 96;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.MONEY_TO_INT32.ordinal()] = 97;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.MONEY_TO_INT64.ordinal()] = 98;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.MONEY_TO_UINT08.ordinal()] = 99;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.MONEY_TO_UINT16.ordinal()] = 100;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.MONEY_TO_UINT32.ordinal()] = 101;
        } catch (NoSuchFieldError e) {
        }
        try {
            conversionTypeMap[ConversionType.MONEY_TO_UINT64.ordinal()] = 102;
        } catch (NoSuchFieldError e) {
        }
        // Labels 1 to 3 are the absolute-value variants for INT64, FLOAT64 and MONEY; 4 to 6 are
        // COS, SIN and SQRT.
        timeWindowOpMap = new int[TimeWindowOp.values().length];
        try {
            timeWindowOpMap[TimeWindowOp.ABS_INT64.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            timeWindowOpMap[TimeWindowOp.ABS_FLOAT64.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            timeWindowOpMap[TimeWindowOp.ABS_MONEY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            timeWindowOpMap[TimeWindowOp.COS.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            timeWindowOpMap[TimeWindowOp.SIN.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            timeWindowOpMap[TimeWindowOp.SQRT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        // Labels 1 to 15 for type kinds, numeric kinds first. A TypeKind added to the enum later
        // but not listed here reads 0.
        typeKindMap = new int[TypeKind.values().length];
        try {
            typeKindMap[TypeKind.FLOAT64.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            typeKindMap[TypeKind.FLOAT32.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            typeKindMap[TypeKind.INT08.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            typeKindMap[TypeKind.INT16.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            typeKindMap[TypeKind.INT32.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            typeKindMap[TypeKind.INT64.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            typeKindMap[TypeKind.UINT08.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            typeKindMap[TypeKind.UINT16.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            typeKindMap[TypeKind.UINT32.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        // STRING takes 10, between UINT32 (9) and UINT64 (11), so a range test on these labels
        // would not select just the unsigned kinds.
        try {
            typeKindMap[TypeKind.STRING.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            typeKindMap[TypeKind.UINT64.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            typeKindMap[TypeKind.BOOLEAN.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            typeKindMap[TypeKind.MONEY.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            typeKindMap[TypeKind.TIMESTAMP.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            typeKindMap[TypeKind.CHARACTER.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        // Labels follow listing order: 1 to 2 logical, 3 to 7 arithmetic, 8 to 10 bitwise, 11 to
        // 13 shifts, and 14 to 19 comparisons.
        binaryOpMap = new int[BinaryOp.values().length];
        try {
            // AND and OR take the two lowest labels, ahead of arithmetic.
            binaryOpMap[BinaryOp.AND.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            binaryOpMap[BinaryOp.OR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            // ADD, SUB, MUL, DIV and MOD take labels 3 through 7 in that order.
            binaryOpMap[BinaryOp.ADD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            binaryOpMap[BinaryOp.SUB.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            binaryOpMap[BinaryOp.MUL.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            binaryOpMap[BinaryOp.DIV.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            binaryOpMap[BinaryOp.MOD.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            // The bitwise operators are listed as OR, XOR, AND (8, 9, 10), which differs from the
            // AND-first order of the logical pair.
            binaryOpMap[BinaryOp.BIT_OR.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            binaryOpMap[BinaryOp.BIT_XOR.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            binaryOpMap[BinaryOp.BIT_AND.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Left, signed right and unsigned right shifts take 11, 12 and 13.
            binaryOpMap[BinaryOp.BIT_LSHIFT.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            binaryOpMap[BinaryOp.BIT_RSHIFT.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            binaryOpMap[BinaryOp.BIT_URSHIFT.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Equality and inequality take 14 and 15; the ordering comparisons follow at 16 to 19.
            binaryOpMap[BinaryOp.EQ.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            binaryOpMap[BinaryOp.NEQ.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            binaryOpMap[BinaryOp.GT.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            binaryOpMap[BinaryOp.GTE.ordinal()] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            binaryOpMap[BinaryOp.LT.ordinal()] = 18;
        } catch (NoSuchFieldError e) {
        }
        try {
            // LTE receives 19, the largest label in this table, so any BinaryOp constant not
            // listed above reads 0.
            binaryOpMap[BinaryOp.LTE.ordinal()] = 19;
        } catch (NoSuchFieldError e) {
        }
    }
}
