package configtool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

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
        assertTrue(print.contains("stream #08: priced"), print);
        assertTrue(print.contains("stream #09: volume"), print);
        assertTrue(print.contains("stream #0e: heartbeat"), print);
        // the loop of the repeat, and the join lowered to its index calculation
        assertTrue(print.contains(": lots\n") && print.contains(": matched\n") && print.contains(": matched$indexCalc\n"), print);
        // the FAST updates with their 4 entries of 20 bytes: 92 bytes, three blocks of 32
        assertTrue(print.contains("stream #0f: numbered\n  00:                flags : 00000001 (output)\n"
                + "  01:        in tuple size : 00000003"), print);
        assertTrue(print.contains("  00:                flags : 00000001 (output)"), print);
        assertTrue(print.contains("mul_int64") && print.contains("add_int64"), print);
        assertTrue(print.contains("  value : 1000000 (0x000f4240"), print);
        assertTrue(print.contains("timer #0\n  delay  : 1000000000\n  period : 1000000000\n  target : #0e"), print);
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
}
