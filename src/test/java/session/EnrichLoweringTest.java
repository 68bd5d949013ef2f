package session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import app.codec.BitLayout;
import app.diagnostics.MessageReporter;
import app.render.SchemaParser;
import app.workflow.BodyHolder;
import app.workflow.FlowHost;
import app.workflow.LinkedFlowNode;
import codegen.ProgramBuilder;
import configtool.Configurator;
import diagnostics.ConsoleReporter;

/**
 * An enrich lowered by ProgramBuilder onto a join of two count windows: the enriched stream keeps
 * none of its tuples and the {@code with} stream its latest one per key of the condition, so only
 * the enriched stream's events come out, each with the fields of the kept tuple it matches.
 */
class EnrichLoweringTest {

    @Test
    void enrichIsLoweredOntoACountWindowJoin() throws Exception {
        File schema = file("enrich-schema.xml");
        File adapters = file("agg-adapters.xml");
        MessageReporter reporter = new MessageReporter(new ConsoleReporter());
        FlowHost host = new SchemaParser(new BitLayout()).parseSchemaFiles(schema, adapters, reporter);
        new ProgramBuilder(21761, new BitLayout(), reporter).build(host, null);

        String calc = body(host, "checked$indexCalc");
        assertTrue(calc.contains("hashtableGet(0/*0x0*/, $tmp, $tmp, checked$combinedSource.sym);"), calc);
        assertTrue(calc.contains("checked$indexCalc.$firstCount = min(0/*0x0*/, $tmp.$firstCount + 1/*0x1*/);"), calc);
        assertTrue(calc.contains("checked$indexCalc.$secondCount = min(1/*0x1*/, $tmp.$secondCount + 1/*0x1*/);"), calc);
        // an event of the enriched stream comes out of the kept tuples of the other stream, never of its own
        assertEquals("checked$firstPartitionWindow.$sourceType != 1/*0x1*/", condition(host, "checked$firstResult"));
        assertEquals("checked$secondPartitionWindow.$sourceType != 2/*0x2*/", condition(host, "checked$secondResult"));
        assertTrue(body(host, "checked").startsWith("checked.qty = checked$combinedResult.checked$firstSource$qty;\n"
                + "checked.cap = checked$combinedResult.checked$secondSource$cap;"), body(host, "checked"));
        assertEquals("checked$combinedResult.sym == checked$combinedResult.sym", condition(host, "checked"));

        assertNotNull(Configurator.buildConfiguration(schema, adapters, 21761, null));
    }

    private static String condition(FlowHost host, String name) throws Exception {
        return ((BodyHolder) host.findElement(name)).getCondition().toString();
    }

    private static String body(FlowHost host, String name) throws Exception {
        return ((LinkedFlowNode) host.findElement(name)).body().toString();
    }

    private File file(String name) throws Exception {
        return new File(getClass().getResource(name).toURI());
    }
}
