package app.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.diagnostics.MessageReporter;
import app.render.SchemaParser;
import app.workflow.FlowHost;
import diagnostics.ConsoleReporter;

/**
 * The limit checks at the end of TemplateCompiler.compile, reached as buildConfiguration reaches them:
 * each reports an error, and buildConfiguration, seeing the error count, exits without a configuration.
 */
class LimitTest {

    @TempDir
    Path dir;

    /** An output record holds at most 512 bytes: 70 int64 fields are 560 bytes, 18 blocks of 32. */
    @Test
    void recordLongerThanATupleIsReported() throws Exception {
        StringBuilder fields = new StringBuilder();
        for (int i = 0; i < 70; i++)
            fields.append("    <field name=\"f").append(i).append("\" type=\"int64\"/>\n");
        String printed = compile("<schema name=\"wide\">\n  <input from=\"orders\" as=\"trades\">\n" + fields
                + "  </input>\n  <output stream=\"trades\" to=\"orders\"/>\n</schema>\n");
        assertTrue(printed.startsWith("----------\n1. ERROR in " + dir.resolve("schema.xml").toFile().toURI() + " (at line 74)\n"
                + "\t<output stream=\"trades\" to=\"orders\"/>\n"), printed);
        assertTrue(printed.endsWith("The record is 576 bytes long; at most 512 are allowed\n----------\n1 problem (1 error)"), printed);
    }

    /**
     * At most 2047 streams: 2050 filters, with their inputs, are more. The filters are spread over three inputs:
     * NodeBuilder builds a stream's filters one inside the other, and a thousand on one stream overflow a 1 MB thread stack.
     */
    @Test
    void tooManyNodesAreReported() throws Exception {
        StringBuilder streams = new StringBuilder();
        for (int i = 0; i < 2050; i++) {
            if (i % 700 == 0)
                streams.append("  <input from=\"orders\" as=\"trades").append(i / 700).append("\">\n    <field name=\"qty\" type=\"int64\"/>\n  </input>\n");
            streams.append("  <filter stream=\"trades").append(i / 700).append("\" as=\"k").append(i).append("\">\n    <pass when=\"qty > 100\"/>\n  </filter>\n");
        }
        String printed = compile("<schema name=\"many\">\n" + streams + "</schema>\n");
        assertTrue(printed.startsWith("----------\n1. ERROR in " + dir.resolve("schema.xml").toFile().toURI() + " (at line 1)\n"), printed);
        assertTrue(printed.contains("The schema has 2053 nodes; the limit is 2047\n"), printed);
    }

    /** Compiles the schema as buildConfiguration does; returns what the console reporter printed. */
    private String compile(String schema) throws Exception {
        Path schemaFile = Files.writeString(dir.resolve("schema.xml"), schema);
        Path adapters = Files.writeString(dir.resolve("adapters.xml"),
                "<adapters>\n  <bin name=\"orders\">\n    <accept port=\"9000\"/>\n  </bin>\n</adapters>\n");
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true, StandardCharsets.UTF_8));
        ConsoleReporter console = new ConsoleReporter();
        try {
            MessageReporter reporter = new MessageReporter(console);
            FlowHost host = new SchemaParser(new BitLayout()).parseSchemaFiles(schemaFile.toFile(), adapters.toFile(), reporter);
            new TemplateCompiler(null).compile(21761, host, null, reporter);
            console.printSummary();
        } finally {
            System.setErr(err);
        }
        // what buildConfiguration exits on instead of returning the configuration
        assertEquals(1, console.getErrorCount());
        return printed.toString(StandardCharsets.UTF_8).trim();
    }
}
