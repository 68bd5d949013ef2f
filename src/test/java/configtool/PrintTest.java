package configtool;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.codec.EncodedPair;
import app.codec.FontData;
import app.codec.FrameEncoder;
import app.codec.MessageDumper;
import codec.BufferUtil;

/** J4 to J6 on the example as main runs them after buildConfiguration, and the error path of J3. */
class PrintTest {

    private static FontData data;

    @BeforeAll
    static void build() throws Exception {
        data = Configurator.buildConfiguration(
                new File("examples/schema.xml"), new File("examples/adapters.xml"), 21761, null);
    }

    /** -print FLAGS: each flag prints its own part; p adds the microcode to the streams that s prints. */
    @Test
    void eachPrintFlagPrintsItsPart() {
        assertEquals(Set.of("stream"), parts(print("s")));
        assertEquals(Set.of(), parts(print("p")));
        assertEquals(Set.of("stream", "microcode"), parts(print("s,p")));
        assertEquals(Set.of("const"), parts(print("c")));
        assertTrue(Set.of("fix").containsAll(parts(print("fix"))));
        assertEquals(Set.of("timer"), parts(print("t")));
    }

    /** -dump: each byte of each frame on a line of two hex digits; the end frame counts the frames before it. */
    @Test
    void dumpPrintsEveryByteOfEveryFrame() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        EncodedPair reply;
        try (HexDumpSink sink = new HexDumpSink(new PrintStream(out, true, UTF_8))) {
            reply = FrameEncoder.create(sink).encode(data);
        }
        assertEquals(0, reply.first);
        assertEquals(0, reply.second);
        List<String> lines = out.toString(UTF_8).lines().toList();
        assertTrue(lines.stream().allMatch(line -> line.matches("[0-9a-f]{2}")));
        ByteBuffer count = ByteBuffer.allocate(4).order(BufferUtil.byteOrder);
        for (int i = lines.size() - FrameEncoder.ROW_SIZE; count.hasRemaining(); i++) {
            count.put((byte) Integer.parseInt(lines.get(i), 16));
        }
        assertEquals(FrameEncoder.FRAME_SIZE * (count.getInt(0) + 1), lines.size());
    }

    /** -testbench 24: the socket rows only, bytes 0 to 39 and 255 of each, at the addresses from 0x100 on. */
    @Test
    void testbenchPrintsTheFramesOfOneType() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (VerilogWriter writer = new VerilogWriter(new PrintStream(out, true, UTF_8), FrameEncoder.SOCKETS)) {
            FrameEncoder.create(writer).encode(data);
        }
        List<String> lines = out.toString(UTF_8).lines().toList();
        assertTrue(!lines.isEmpty() && lines.size() % 41 == 0, lines.toString());
        for (int i = 0; i < lines.size(); i++) {
            String expected = String.format("16'h%04x: res <= 32'h18%02x%02x", 0x100 + i, i / 41, i % 41 == 40 ? 0xff : i % 41);
            assertTrue(lines.get(i).matches(expected + "[0-9a-f]{2};"), lines.get(i));
        }
        assertTrue(lines.get(40).endsWith("ff01;"), lines.get(40));
    }

    /** A schema with an error: its diagnostic, the summary and exit 1 (in a JVM of its own, as the build exits). */
    @Test
    void schemaErrorEndsTheBuild(@TempDir Path dir) throws Exception {
        Path schema = Files.writeString(dir.resolve("bad.xml"), "<schema name=\"bad\">\n"
                + "  <timer as=\"tick\" period=\"1s\">\n    <timestamp field=\"now\"/>\n  </timer>\n"
                + "  <filter stream=\"tick\" as=\"late\">\n    <pass when=\"later > 0\"/>\n  </filter>\n</schema>\n");
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), Build.class.getName(), schema.toString())
                .redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes(), UTF_8);
        assertEquals(1, process.waitFor(), out);
        assertTrue(out.contains("bad.xml (at line 6)\n\t<pass when=\"later > 0\"/>\n\t            ^^^^^\n"
                + "Unknown name 'later'\n"), out);
        assertTrue(out.contains("\n1 problem (1 error)"), out);
    }

    /** Builds the schema named by the argument, as main does behind the licence check. */
    static final class Build {
        public static void main(String[] args) throws Exception {
            Configurator.buildConfiguration(new File(args[0]), null, 21761, null);
        }
    }

    /** What main's -print prints for these flags. */
    private static String print(String tokens) {
        boolean all = tokens.equals("all");
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, UTF_8));
        try {
            MessageDumper.dump(data, tokens.indexOf('s') != -1 || all, tokens.indexOf('p') != -1 || all,
                    tokens.indexOf('c') != -1 || all, tokens.indexOf("fix") != -1 || all, tokens.indexOf('t') != -1 || all);
        } finally {
            System.setOut(console);
        }
        return printed.toString(UTF_8);
    }

    private static Set<String> parts(String print) {
        Set<String> parts = new LinkedHashSet<>();
        Map.of("stream #", "stream", "clock : addr1", "microcode", "const #", "const", "FIX field #", "fix", "timer #", "timer")
                .forEach((mark, part) -> {
                    if (print.contains(mark)) {
                        parts.add(part);
                    }
                });
        return parts;
    }
}
