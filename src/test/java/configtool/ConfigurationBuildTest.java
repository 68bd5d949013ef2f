package configtool;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.codec.FontData;
import app.codec.FrameEncoder;
import app.codec.MessageDumper;
import app.net.SocketIo;

/** J3 to J5: the example built behind the licence check, then printed and dumped as -print and -dump do. */
class ConfigurationBuildTest {

    @Test
    void exampleIsCompiledPrintedAndDumped() throws Exception {
        FontData data = Configurator.buildConfiguration(
                new File("examples/schema.xml"), new File("examples/adapters.xml"), 21761, null);

        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            MessageDumper.dump(data, true, true, true, true, true);
        } finally {
            System.setOut(console);
        }
        String print = printed.toString(StandardCharsets.UTF_8);
        // streams (the FAST feed's error handlers first), the microcode of the program, its constant and the timer
        assertTrue(print.contains("stream #09: priced"), print);
        assertTrue(print.contains("stream #0a: volume"), print);
        assertTrue(print.contains("stream #0f: heartbeat"), print);
        // the loop of the repeat, and the join lowered to its index calculation
        assertTrue(print.contains(": lots\n") && print.contains(": matched\n") && print.contains(": matched$indexCalc\n"), print);
        // the enrich lowered onto a join's index calculation too
        assertTrue(print.contains(": tiered\n") && print.contains(": tiered$indexCalc\n"), print);
        // the filter drops the tuples it rejects: its no path skips (exit_bytes would pass them on)
        assertTrue(print.matches("(?s).*: big\n[^#]* skip\n.*"), print);
        // the FAST updates with their 4 entries of 20 bytes: 92 bytes, three blocks of 32
        assertTrue(print.contains("stream #10: numbered\n  00:                flags : 00000001 (output)\n"
                + "  01:        in tuple size : 00000003"), print);
        assertTrue(print.contains("  00:                flags : 00000001 (output)"), print);
        assertTrue(print.contains("mul_int64") && print.contains("add_int64"), print);
        assertTrue(print.contains("  value : 1000000 (0x000f4240"), print);
        assertTrue(print.contains("timer #0\n  delay  : 1000000000\n  period : 1000000000\n  target : #0f"), print);
        assertTrue(data.getCache().containsValue("large order") && data.getCache().containsValue("alive"));

        ByteArrayOutputStream dumped = new ByteArrayOutputStream();
        try (HexDumpSink sink = new HexDumpSink(new PrintStream(dumped, true, StandardCharsets.UTF_8))) {
            FrameEncoder.create(sink).encode(data);
        }
        String[] bytes = dumped.toString(StandardCharsets.UTF_8).split("\n");
        assertEquals(0, bytes.length % FrameEncoder.FRAME_SIZE);
        List<String> types = new ArrayList<>();
        for (int i = 0; i < bytes.length; i += FrameEncoder.FRAME_SIZE) {
            types.add(bytes[i]);
        }
        // sockets first, then the FAST decoder, streams, microcode, constants, timers and log texts; the end frame last
        assertEquals("18", types.get(0));
        assertTrue(types.containsAll(List.of("1a", "10", "40", "13", "03", "02")), types.toString());
        assertEquals("ff", types.get(types.size() - 1));
    }

    /** An input sent as it is: its tuples reach the output through a stream of their own. */
    @Test
    void inputSentStraightToAnOutput(@TempDir Path dir) throws Exception {
        String print = buildAndPrint(dir, "<output stream=\"trades\" to=\"orders\"/>");
        assertTrue(print.contains("$trades\n  00:                flags : 00000001 (output)"), print);
    }

    /** A money constant is printed with the word uploaded: its unscaled value. */
    @Test
    void moneyConstantShowsTheWordUploaded(@TempDir Path dir) throws Exception {
        String print = buildAndPrint(dir, "<map stream=\"trades\" as=\"fees\">\n    <local>\n"
                + "      <field name=\"fee\" type=\"money\">money('1.25')</field>\n    </local>\n  </map>\n"
                + "  <output stream=\"fees\" to=\"orders\"/>");
        assertTrue(print.contains("  type  : money\n  value : 1.25000000 (0x07735940)"), print);
    }

    /** A selector compares a field with a literal of another type: the comparator's constant is the literal in the field's type. */
    @Test
    void selectorLiteralIsTheConstantOfTheFeedsComparator(@TempDir Path dir) throws Exception {
        String print = buildAndPrint(dir, updates("<selector>MsgSeqNum > 7</selector>",
                "<sequence name=\"MDEntries\" maxlength=\"4\"/>") + "<map stream=\"updates\" as=\"numbered\"/>");
        // in $init: the comparator "greater" on the first key word of feed 0, then its constant
        assertTrue(print.matches("(?s).*\\(0xa200000000,[^\n]*\n[^\n]*\n[^\n]*\n  value : 4 \\(.*"
                + "\\(0xa200002000,[^\n]*\n[^\n]*\n[^\n]*\n  value : 7 \\(.*"), print);
    }

    /** A program sets the named value of an input's selector and commits it: register writes to the filter of the feed. */
    @Test
    void programSetsAndCommitsTheMessageFilterOfTheFeed(@TempDir Path dir) throws Exception {
        String print = buildAndPrint(dir, updates("<selector>MsgSeqNum > :minSeq</selector>",
                "<sequence name=\"MDEntries\" maxlength=\"4\"/>") + "<map stream=\"updates\" as=\"numbered\">\n"
                + "    <program>setMessageFilterValue(updates, 'minSeq', MsgSeqNum); commitMessageFilter(updates);</program>\n"
                + "  </map>\n  <output stream=\"numbered\" to=\"orders\"/>");
        // the value goes to the data word of the comparator of feed 0, then the filter is committed
        assertTrue(print.contains("(0xa200002000,") && print.contains("(0xa200004000,"), print);
    }

    /** A FAST input that leaves out a sequence of its template: the decoder steps over it as over a sequence declared without fields. */
    @Test
    void undeclaredSequenceIsSteppedOverByTheDecoder(@TempDir Path dir) throws Exception {
        byte[] skipped = decoder(build(dir, updates("", "")));
        byte[] empty = decoder(build(dir, updates("", "<sequence name=\"MDEntries\" maxlength=\"4\"/>")));
        assertTrue(skipped.length > 0);
        assertArrayEquals(empty, skipped);
    }

    /** A filter written with XML's entity references in its attribute: qty < 100 and qty >= 10. */
    @Test
    void entityReferencesInAnAttributeAreReadAsTheirCharacters(@TempDir Path dir) throws Exception {
        String print = buildAndPrint(dir, "<filter stream=\"trades\" as=\"mid\">\n    <pass when=\"qty &lt; 100 and qty &gt;= 10\"/>\n"
                + "  </filter>\n  <output stream=\"mid\" to=\"orders\"/>");
        // the tuple is skipped where 100 <= qty (constant 6, then the field), then where qty < 10 (the field, then constant 7)
        assertTrue(print.matches("(?s).*: mid\n.*  006   800   000 .*\n[^\n]* 4=le .*  800   007   000 .*\n[^\n]* 3=lt .*"
                + "  value : 100 .*  value : 10 .*"), print);
    }

    /** Integer arithmetic compiled as written: a constant added to a product, a signed modulo, a difference inside a sum. */
    @Test
    void integerArithmeticIsCompiledAsWritten(@TempDir Path dir) throws Exception {
        String print = buildAndPrint(dir, "<map stream=\"trades\" as=\"values\">\n    <local>\n"
                + "      <variable name=\"b\" type=\"int64\" value=\"0\"/>\n"
                + "      <field name=\"scaled\" type=\"int64\">3 * qty + 2</field>\n"
                + "      <field name=\"slot\" type=\"int64\">qty % 4</field>\n"
                + "      <field name=\"rest\" type=\"int64\">qty + (b - qty - b)</field>\n"
                + "    </local>\n  </map>\n  <output stream=\"values\" to=\"orders\"/>");
        print = print.substring(print.indexOf(": values\n"));
        // 3 * qty, then 2 added: not 5 * qty
        assertTrue(print.matches("(?s).*  value : 3 \\(.*  value : 2 \\(.*") && !print.contains("  value : 5 ("), print);
        // a negative qty keeps the sign of its remainder: no mask
        assertTrue(print.contains(" mod_int64\n") && !print.contains(" bit_and\n"), print);
        // b - qty and then - b: two subtractions
        assertEquals(2, print.split(" sub_int64\n", -1).length - 1, print);
    }

    /** The FAST input updates of MsgSeqNum with the given selector and further declarations. */
    private static String updates(String selector, String declarations) {
        return "<input from=\"quotes\" as=\"updates\">\n    <accept message=\"MDIncRefresh\"/>\n    " + selector
                + "\n    <field name=\"MsgSeqNum\" type=\"uint32\"/>\n    " + declarations + "\n  </input>\n  ";
    }

    /** The FAST decoder frames of the upload. */
    private static byte[] decoder(FontData data) throws Exception {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        FrameEncoder.create(new SocketIo() {
            public void write(ByteBuffer frame) {
                if (frame.get(0) == (byte) FrameEncoder.FAST_DECODER)
                    frames.write(frame.array(), frame.arrayOffset(), frame.limit());
            }
            public int read(ByteBuffer buffer, int timeout) { buffer.putLong(0).putLong(0); return 16; }
            public int read(ByteBuffer buffer) { return read(buffer, 0); }
            public void close() { }
        }).encode(data);
        return frames.toByteArray();
    }

    /** Builds a schema of the input trades and the given elements. */
    private static FontData build(Path dir, String elements) throws Exception {
        Path schema = Files.writeString(dir.resolve("small.xml"), "<schema name=\"small\">\n"
                + "  <input from=\"orders\" as=\"trades\">\n    <field name=\"qty\" type=\"int64\"/>\n  </input>\n  "
                + elements + "\n</schema>\n");
        return Configurator.buildConfiguration(schema.toFile(), new File("examples/adapters.xml"), 21761, null);
    }

    /** Builds a schema of the input trades and the given elements, and prints its streams, their microcode and constants. */
    private static String buildAndPrint(Path dir, String elements) throws Exception {
        FontData data = build(dir, elements);
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            MessageDumper.dump(data, true, true, true, false, false);
        } finally {
            System.setOut(console);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }
}
