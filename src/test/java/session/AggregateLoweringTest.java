package session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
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

import app.codec.BitLayout;
import app.codec.FontData;
import app.codec.FontException;
import app.codec.TemplateCompiler;
import app.codec.MessageDumper;
import app.diagnostics.MessageReporter;
import app.render.SchemaParser;
import app.workflow.EndNode;
import app.workflow.FlowHost;
import app.workflow.LinkedFlowNode;
import app.workflow.ProcessorNode;
import codegen.CompileException;
import codegen.ProgramBuilder;
import configtool.Configurator;
import diagnostics.ConsoleReporter;

/**
 * Aggregates lowered by ProgramBuilder: one over a time window of a second becomes a chain of
 * level nodes, each keeping the groups of its time bucket in a hash table; one without a window
 * adds each value to the sum stored for its group.
 */
class AggregateLoweringTest {

    @Test
    void aggregatesAreLoweredOntoHashTables() throws Exception {
        FlowHost host = lower(file("agg-schema.xml"));

        // the time window: level 0 computes the time buckets, levels 1 to 7 the sums of 8 buckets each
        String level0 = body(host, "$recent$level0");
        assertTrue(level0.contains("$recent$level0.$timeWindowed = @ int64(trades.time) / 1000000"), level0);
        for (int level = 1; level <= 7; level++) {
            assertInstanceOf(ProcessorNode.class, host.findElement("$recent$level" + level));
            String body = body(host, "$recent$level" + level);
            // the tables are numbered in the order the streams are compiled: a level after the one it reads
            int table = level - 1;
            assertTrue(body.startsWith("hashtableNew(" + table + "/*"), body);
            assertTrue(body.contains("hashtableGet(" + table + "/*0x" + table + "*/, $tmp, $tmp, trades.sym, "), body);
            // the sums of the buckets the group had before the event are read from its entry
            assertTrue(body.contains("$timeWindowSum(") && body.contains(", $tmp.$agg$3$val, "), body);
            // its 8 buckets are the next three bits of the window index
            assertTrue(body.contains(", " + (7L << 3 * (level - 1)) + "/*0x" + Long.toHexString(7L << 3 * (level - 1)) + "*/, "), body);
            assertTrue(body.trim().endsWith("hashtablePut(" + table + "/*0x" + table + "*/, $tmp, $tmp);"), body);
        }
        // the aggregate itself is now the node after the last level
        assertInstanceOf(EndNode.class, host.findElement("recent"));
        assertTrue(body(host, "recent").startsWith("recent.qty1s = $recent$level7.$agg$3;"));

        // no window: the sum of the group is read from its entry, increased and written back
        String totals = body(host, "totals");
        assertTrue(totals.startsWith("hashtableNew(7/*0x7*/, 8/*0x8*/, 64/*0x40*/, 192/*0xc0*/);\n"
                + "hashtableGet(7/*0x7*/, $tmp, $tmp, trades.sym);\n"
                + "totals.$agg$5 = $tmp.$agg$5 + trades.qty;\n"
                + "totals.total = totals.$agg$5;\n"), totals);
        assertTrue(totals.trim().endsWith("$tmp.$agg$5 = totals.$agg$5;\nhashtablePut(7/*0x7*/, $tmp, $tmp);"), totals);
    }

    @Test
    void timeWindowSumsAndTablesAreCompiled() throws Exception {
        FontData data = Configurator.buildConfiguration(file("agg-schema.xml"), file("agg-adapters.xml"), 21761, null);
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            MessageDumper.dump(data, true, true, false, false, false);
        } finally {
            System.setOut(console);
        }
        // the sums over the buckets of each level, and the table of the aggregate without window after the levels'
        String print = printed.toString(StandardCharsets.UTF_8);
        assertTrue(print.contains("stream #0b: $recent$level1") && print.contains("time_window_sum_tv_int64"), print);
        assertTrue(print.contains("stream #0d: totals"), print);
    }

    @Test
    void timeWindowOverAStreamWithoutTimeIsRejected(@TempDir Path dir) throws Exception {
        Path schema = dir.resolve("no-time.xml");
        Files.writeString(schema, Files.readString(file("agg-schema.xml").toPath())
                .replace("<field name=\"time\" type=\"timestamp\"/>", ""));
        assertThrows(CompileException.class, () -> lower(schema.toFile()));

        // compiled as buildConfiguration does: the reason reaches the reporter
        List<String> messages = new ArrayList<>();
        MessageReporter reporter = new MessageReporter((diagnostic, source) -> messages.add(diagnostic.getMessage()));
        FlowHost host = new SchemaParser(new BitLayout()).parseSchemaFiles(schema.toFile(), file("agg-adapters.xml"), reporter);
        assertThrows(FontException.class, () -> new TemplateCompiler(null).compile(21761, host, null, reporter));
        assertEquals(List.of("no field 'time' in trades"), messages);
    }

    /** The aggregate as its tags, as the debug print and the diagnostics that name it write it. */
    @Test
    void aggregateIsWrittenAsItsTags() throws Exception {
        MessageReporter reporter = new MessageReporter(new ConsoleReporter());
        FlowHost host = new SchemaParser(new BitLayout()).parseSchemaFiles(file("agg-schema.xml"), file("agg-adapters.xml"), reporter);
        String totals = host.findElement("totals").toString();
        assertTrue(totals.contains("<group by='sym' maxgroups='64'/>"), totals);
    }

    private FlowHost lower(File schema) throws Exception {
        MessageReporter reporter = new MessageReporter(new ConsoleReporter());
        FlowHost host = new SchemaParser(new BitLayout()).parseSchemaFiles(schema, file("agg-adapters.xml"), reporter);
        new ProgramBuilder(21761, new BitLayout(), reporter).build(host, null);
        return host;
    }

    private static String body(FlowHost host, String name) throws Exception {
        return ((LinkedFlowNode) host.findElement(name)).body().toString();
    }

    private File file(String name) throws Exception {
        return new File(getClass().getResource(name).toURI());
    }
}
