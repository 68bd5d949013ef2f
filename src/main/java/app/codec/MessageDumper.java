/*
 * Renders a FontData as a text dump: stream tables with their field values and flag names,
 * optionally the loader traces each stream points to, the constant pool, FIX field descriptors
 * decoded from byte tables, and timers. dump builds the text in one StringBuilder through dumpTo
 * and prints it, while describe reuses appendStream for a single table. dumpTo appends its
 * sections in a fixed order, each gated by its own boolean. The constant section advances a slot
 * counter by what appendValue returns, so each printed address follows the space the previous
 * value took.
 */
package app.codec;

import alloc.ConstantFolder;
import alloc.NodeList2;
import alloc.TraceDumper;
import expr.ArrayAccess;
import expr.BoolLiteral;
import expr.DecimalConstant;
import expr.EnumConstant;
import expr.Expression;
import expr.Value;
import memory.Region;
import types.DataType;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import codec.BufferUtil;

public class MessageDumper {

    /**
     * Names for flag bits, bit 0 first; appendFlags ignores any bit above the fourth.
     */
    private static final String[] flagNames = {
            "output",
            "order-book feed",
            "wire",
            "pcie"
    };

    /**
     * For each of the 6 tables, ORs into that table's 3-bit slot the column
     * numbers whose 32-bit entry has the given bit set.
     */
    private static int lookupFieldBits(byte[][][] b, int tagBits, int nlz) {
        // Java shifts use only the low five bits of nlz, so witness is always a single bit among
        // the 32 of an entry.
        int witness = 1 << nlz;
        int result = 0;
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 8; j++) {
                // Each row holds 8 consecutive columns, so tagBits 2 and j 5 give index 21.
                int index = (tagBits << 3) | j;
                int entry = 0;
                for (int k = 0; k < 4; k++) {
                    // Each 32-bit entry is split across four byte planes, plane k supplying bits
                    // 8k to 8k+7, so plane 0 is the low byte.
                    entry |= (b[i][k][index] & 0xFF) << (k * 8);
                }
                if ((witness & entry) != 0) {
                    // Slot i covers bits 3i to 3i+2 of the 18-bit result; several matching columns
                    // are ORed together and column 0 adds nothing, while a match at column 5 in
                    // table 1 adds 5 << 3 = 40.
                    result |= (j << (i * 3));
                }
            }
        }
        return result;
    }

    /**
     * Treats the arrays as laid end to end from position 1 and returns the one starting at findex;
     * with lengths 3 and 2 the second starts at 4, so findex 4 returns it.
     */
    private static long[] findArrayForIndex(List<long[]> arrays, int findex) {
        int sindex = 1;
        for (long[] arr : arrays) {
            if (findex == sindex) {
                return arr;
            }
            sindex += arr.length;
        }
        // An index that is not a start position, such as 2 above, ends here: AssertionError with
        // assertions enabled, otherwise null.
        assert false;
        return null;
    }

    public static void dump(FontData fd, boolean withCode, boolean withLoaders, boolean withConstants, boolean withFixFields, boolean withEndpoints) {
        // Collects the whole dump first, then prints it with a single println.
        StringBuilder buffer = new StringBuilder(4096);
        dumpTo(fd, withCode, withLoaders, withConstants, withFixFields, withEndpoints, buffer);
        System.out.println(buffer.toString());
    }

    public static void dumpTo(FontData fd, boolean withCode, boolean withLoaders, boolean withConstants, boolean withFixFields, boolean withEndpoints, StringBuilder buffer) {
        if (withCode) {
            for (Table tuples : fd.getOutlines()) {
                appendStream(tuples, buffer);
                // Loader traces print only when the first advance is nonzero; then advance i picks
                // the start index within loader set i, giving one trace per set.
                if (withLoaders &&
                        tuples.getAdvance(0) != 0) {
                    List<List<long[]>> loaderSets = fd.getLoaders();
                    for (int i = 0; i < loaderSets.size(); i++) {
                        int loaderIndex = tuples.getAdvance(i);
                        List<long[]> loaders = loaderSets.get(i);
                        buffer.append('\n');
                        TraceDumper.dumpTrace(findArrayForIndex(loaders, loaderIndex), buffer);
                    }
                }
                buffer.append('\n');
            }
        }
        if (withConstants) {
            // Element accesses share a base array, so processed keeps each base from printing
            // twice.
            Set<Expression> processed = new HashSet<Expression>();
            int i = 0;
            NodeList2 ml = fd.getMetrics();
            // Starts at 1, so entry 0 of the metrics list is never printed.
            for (int j = 1; j < ml.size(); j++) {
                Expression expr = ml.get(j);

                // resolve array accesses to their array and dump each array only once
                if (expr instanceof ArrayAccess) {
                    do {
                        expr = ((ArrayAccess) expr).getArray();
                    } while (expr instanceof ArrayAccess);
                    // A repeated array is skipped without advancing i, so it takes no further
                    // address.
                    if (processed.contains(expr)) { continue; }
                    processed.add(expr);
                }
                // Whatever remains after unwrapping must be a Value, or the cast throws
                // ClassCastException.
                Value constant = (Value) expr;
                DataType type = constant.getType();
                // Shows the address in decimal and three-digit hex, so 20 prints as const #20
                // (014).
                buffer.append(String.format("const #%1$d (%1$03x)", Region.GLOBAL.offset() + i)).append('\n');
                buffer.append(String.format("  type  : %s", type.toString())).append('\n');
                // The returned slot count moves i past this value, so the next constant's address
                // follows it.
                i += appendValue(fd, constant, buffer);
                buffer.append('\n');
            }
        }
        if (withFixFields) {
            EncodingTables vstbl = fd.getCursor();
            if (vstbl != null) {
                byte[][][] tagTables = vstbl.tableB();
                byte[][] typeTables = vstbl.tableC();
                byte[][] fieldTables = vstbl.tableA();
                for (int i = 0; i < fieldTables[0].length; i++) {
                    // Rows 8 and 9 hold the low and high byte of the maximum length, rows 10 and
                    // 11 those of the address; a zero length marks an unused column.
                    int maxlen = ((fieldTables[9][i] & 0xFF) << 8) | (fieldTables[8][i] & 0xFF);
                    if (maxlen == 0)
                        continue;
                    // Splits the column number into groups of 32: column 70 gives tagBits 2 and
                    // nlz 6.
                    int tagBits = i >> 5;
                    int nlz = i & 0x1F;
                    int tag = lookupFieldBits(tagTables, nlz, tagBits);
                    assert tag != 0;
                    int offset = ((fieldTables[11][i] & 0xFF) << 8) | (fieldTables[10][i] & 0xFF);
                    int messageType = 0;
                    // Every row is scanned and break leaves only the inner loop, so the last row
                    // containing nlz wins, at its first matching position.
                    for (byte[] ba : typeTables) {
                        for (int j = 0; j < ba.length; j++) {
                            if (ba[j] == nlz) {
                                messageType = j;
                                break;
                            }
                        }
                    }
                    if (nlz != 0) {
                        assert messageType != 0;
                        // When any of bits 8 to 11 is set, bits 5 to 9 move up to 8 to 12, the low
                        // five bits stay and bits 10 and 11 are dropped: 0x123 becomes 0x903.
                        if ((messageType & 0xF00) != 0) {
                            messageType = ((messageType & 0x3E0) << 3) | (messageType & 0x1F);
                        }
                    }
                    buffer.append(String.format("FIX field #%1$d", i)).append('\n');
                    buffer.append(String.format("  %1$14s : %2$x", "tag", tag));
                    buffer.append('\n');
                    buffer.append(String.format("  %1$14s : %2$d", "msg type index", nlz));
                    buffer.append('\n');
                    // Zero means no message type was found, and this line is left out.
                    if (messageType != 0) {
                        buffer.append(String.format("  %1$14s : %2$d (%2$c)", "msg type", messageType));
                        buffer.append('\n');
                    }
                    buffer.append(String.format("  %1$14s : %2$d", "index", tagBits));
                    buffer.append('\n');
                    buffer.append(String.format("  %1$14s : %2$04x", "address", offset));
                    buffer.append('\n');
                    buffer.append(String.format("  %1$14s : %2$04x", "max length", maxlen));
                    buffer.append('\n');
                }
            }
        }
        // Hints are fetched even when endpoints are not requested; a null list prints nothing.
        List<Cursor> endpoints = fd.getHints();
        if (withEndpoints && endpoints != null) {
            for (int i = 0; i < endpoints.size(); i++) {
                Cursor range = endpoints.get(i);
                // Each hint prints its start as delay, its end as period and its index as a
                // two-digit hex target.
                buffer.append(String.format("timer #%1$d", i)).append('\n');
                buffer.append(String.format("  delay  : %-8d", range.getStart()));
                buffer.append('\n');
                buffer.append(String.format("  period : %-8d", range.getEnd()));
                buffer.append('\n');
                buffer.append(String.format("  target : #%02x", range.getIndex()));
                buffer.append('\n');
            }
        }
    }

    /**
     * Formats one table alone, in the same layout dumpTo uses for each stream.
     */
    public static String describe(Table tuples) {
        StringBuilder buffer = new StringBuilder(512);
        appendStream(tuples, buffer);
        return buffer.toString();
    }

    /**
     * Appends one value line and returns how many slots the constant occupies: 1 for each scalar
     * kind, and for strings a count from their encoded length.
     */
    private static int appendValue(FontData fd, Value constant, StringBuilder buffer) {
        DataType type = constant.getType();
        switch (type.getKind()) {
            case BOOLEAN: {
                // The folded condition's long form supplies the hex shown beside true or false.
                Long bits = ConstantFolder.fromCondition((BoolLiteral) constant).toLong();
                buffer.append(String.format("  value : %b (0x%08x)", constant.asBoolean(), bits));
                return 1;
            }
            case FLOAT64: case FLOAT32: {
                Number value = constant.isBoolean();
                // FLOAT32 values are widened to double as well, so the hex shows the double's raw
                // bits; %08x pads to eight digits but prints all sixteen when needed.
                buffer.append(String.format("  value : %1$f (0x%2$08x)", value, Double.doubleToRawLongBits(value.doubleValue())));
                return 1;
            }
            case INT08: case UINT08:
            case INT16: case UINT16:
            case INT32: case UINT32:
            case INT64: case UINT64: {
                Number value = constant.isBoolean();
                // The integer is also shown as text: its eight bytes, in BufferUtil's byte order,
                // decoded with BufferUtil's charset.
                ByteBuffer buf = ByteBuffer.allocate(8).order(BufferUtil.byteOrder);
                buf.putLong(value.longValue());
                buffer.append(String.format("  value : %1$d (0x%1$08x, '%2$s')", value, new String(buf.array(), BufferUtil.charset)));
                return 1;
            }
            case STRING: {
                String str = constant.asString();
                buffer.append(String.format("  value : %s", str));
                // Slots come from the encoded byte length after the context aligns it, not from
                // the character count.
                return fd.getContext().slotCount(fd.getContext().alignedLength(BufferUtil.encodeString(str).length));
            }
            case TIMESTAMP: {
                long value = constant.isBoolean().longValue();
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                // The value counts nanoseconds, so dividing by one million gives Calendar its
                // milliseconds; 1,500,000,000 prints as 1970.01.01-00:00:01.500 UTC.
                cal.setTimeInMillis(value / 1000000L);
                buffer.append(String.format("  value : %1$tY.%1$tm.%1$td-%1$tH:%1$tM:%1$tS.%1$tL UTC (%2$d, 0x%2$08x)", cal, value));
                return 1;
            }
            case MONEY: {
                BigDecimal value = ((DecimalConstant) constant).getDecimalValue();
                // The hex is the unscaled integer, so 12.50 with scale 2 shows 0x000004e2.
                buffer.append(String.format("  value : %1$s (0x%2$08x)", value.toPlainString(), value.unscaledValue().longValue()));
                return 1;
            }
            case ENUM: {
                Number value = constant.isBoolean();
                buffer.append(String.format("  value : %1$s (%2$d)", ((EnumConstant) constant).name(), value));
                return 1;
            }
        }
        // Kinds without a case leave the switch and reach this exception.
        throw new IllegalArgumentException("unsupported type: " + type);
    }

    /**
     * Bit k of padding selects flagNames[k], lowest first, so padding 0b0101 appends output|wire.
     */
    private static void appendFlags(int padding, StringBuilder buffer) {
        int len = buffer.length();
        int i = 0;
        while (padding != 0 &&
                i < flagNames.length) {
            if ((padding & 1) != 0) {
                // Comparing with the starting length puts a separator only between names, never
                // before the first.
                if (buffer.length() > len) {
                    buffer.append('|');
                }
                buffer.append(flagNames[i]);
            }
            i++;
            // The signed shift keeps a negative padding nonzero, so then the flagNames bound ends
            // the loop.
            padding >>= 1;
        }
    }

    private static void appendStream(Table tuples, StringBuilder buffer) {
        buffer.append(String.format("stream #%02x", tuples.getLength()));
        String name = tuples.getName();
        if (name != null) {
            buffer.append(": ").append(name);
        }
        buffer.append('\n');
        // Each field reads its value from the table's buffer and prints at its offset.
        for (FieldType fh : tuples.getFields()) {
            ByteBuffer data = tuples.getBuffer();
            buffer.append(String.format("  %02x: %20s : %08x", fh.getOffset(), fh.getName(), fh.read(data)));
            // Flag names come from getPadding, not from the value read for the FLAGS field, and
            // appear only when that is nonzero.
            if (fh == TupleFields.FLAGS) {
                int padding = tuples.getPadding();
                if (padding != 0) {
                    buffer.append(" (");
                    appendFlags(padding, buffer);
                    buffer.append(')');
                }
            }
            buffer.append("\n");
        }
    }
}
