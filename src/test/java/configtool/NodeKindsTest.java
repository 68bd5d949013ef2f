package configtool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.codec.FontData;
import app.codec.FrameEncoder;
import app.codec.MessageDumper;

/** The fork, case, combine and book of the example as their stream records and microcode are printed. */
class NodeKindsTest {

    private static FontData data;
    private static String print;

    @BeforeAll
    static void build() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            data = Configurator.buildConfiguration(new File("examples/schema.xml"),
                    new File("examples/adapters.xml"), 21761, null);
            MessageDumper.dump(data, true, true, false, false, false);
        } finally {
            System.setOut(console);
        }
        print = printed.toString(StandardCharsets.UTF_8);
    }

    /** The record of the stream, then its microcode. */
    private static String stream(String name) {
        Matcher m = Pattern.compile("stream #[0-9a-f]+: " + Pattern.quote(name) + "\n(.*?)\n\n(.*?)\n\n", Pattern.DOTALL).matcher(print);
        assertTrue(m.find(), print);
        return m.group(1) + "\n" + m.group(2);
    }

    private static String field(String stream, String field) {
        Matcher m = Pattern.compile(field + " : ([0-9a-f]{8})").matcher(stream(stream));
        assertTrue(m.find(), stream(stream));
        return m.group(1);
    }

    /** The tuples the when branch does not take skip to its next case, the else branch; after that come the other readers. */
    @Test
    void forkPassesWhatTheWhenBranchRejectsToTheElseBranch() {
        assertTrue(stream("block").contains("skip_case"), stream("block"));
        assertEquals(field("retail", "id"), field("block", "next case"));
        assertEquals(field("first", "id"), field("retail", "next sibling"));
    }

    /** A case compares its value with the value of each when; a tuple taken does not reach the cases after it. */
    @Test
    void caseSkipsToTheNextCaseOnlyWhenTheValueDiffers() {
        assertTrue(stream("first").matches("(?s).*2=ne .*skip_case.*"), stream("first"));
        assertEquals(field("rest", "id"), field("first", "next case"));
        assertEquals("00000000", field("first", "next sibling"));
    }

    /** Each stream combined passes its tuples to the stream that reads the combination. */
    @Test
    void combinedStreamsTargetTheReaderOfTheCombination() {
        assertEquals(field("valued", "id"), field("block", "target"));
        assertEquals(field("valued", "id"), field("retail", "target"));
    }

    /** A foreach reads the element of its counter out of the sequence and takes its own tuples back until the count. */
    @Test
    void foreachLoopsOverTheSequenceOfItsInput() {
        assertEquals(field("legged", "id"), field("legged$loopInit", "target"));
        assertEquals(field("legged", "id"), field("legged", "target"));
        assertTrue(stream("legged").matches("(?s).*4=le .*add_addr.*"), stream("legged"));
    }

    /** The instruments a book accepts (numbered from 1) are delivered to the stream that reads the book: frame 0x1c, a 16-bit stream id each. */
    @Test
    void bookInstrumentsGoToTheStreamReadingTheBook() throws Exception {
        ByteArrayOutputStream dumped = new ByteArrayOutputStream();
        try (HexDumpSink sink = new HexDumpSink(new PrintStream(dumped, true, StandardCharsets.UTF_8))) {
            FrameEncoder.create(sink).encode(data);
        }
        String[] bytes = dumped.toString(StandardCharsets.UTF_8).split("\n");
        int frame = 0;
        while (frame < bytes.length && !bytes[frame].equals("1c")) {
            frame += FrameEncoder.FRAME_SIZE;
        }
        assertTrue(frame < bytes.length);
        for (int instrument = 1; instrument <= 2; instrument++) {
            int at = frame + 2 + 2 * instrument;
            assertEquals(field("levels", "id"), String.format("%08x", Integer.parseInt(bytes[at + 1] + bytes[at], 16)));
        }
    }
}
