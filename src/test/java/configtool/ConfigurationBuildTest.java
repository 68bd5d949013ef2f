package configtool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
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

    /** Builds a schema of the input trades and the given elements, and prints its streams and constants. */
    private static String buildAndPrint(Path dir, String elements) throws Exception {
        Path schema = Files.writeString(dir.resolve("small.xml"), "<schema name=\"small\">\n"
                + "  <input from=\"orders\" as=\"trades\">\n    <field name=\"qty\" type=\"int64\"/>\n  </input>\n  "
                + elements + "\n</schema>\n");
        FontData data = Configurator.buildConfiguration(schema.toFile(), new File("examples/adapters.xml"), 21761, null);
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            MessageDumper.dump(data, true, false, true, false, false);
        } finally {
            System.setOut(console);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }
}
