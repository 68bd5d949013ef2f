package session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import app.codec.BitLayout;
import app.diagnostics.MessageReporter;
import app.render.SchemaParser;
import app.workflow.BodyNode;
import app.workflow.FlowHost;
import app.workflow.LinkedFlowNode;
import app.workflow.ProcessorNode;
import codegen.ProgramBuilder;
import diagnostics.ConsoleReporter;

/**
 * A join over two count windows lowered by ProgramBuilder: both streams meet in one index
 * calculation keyed by the join's equality, which counts each side's window up to its size;
 * each side's tuples are repeated over the other side's window, kept in a table per key and
 * window index; the join becomes the query over both results.
 */
class JoinLoweringTest {

    @Test
    void countWindowJoinIsLoweredOntoAnIndexCalculation() throws Exception {
        File adapters = file("agg-adapters.xml");
        MessageReporter reporter = new MessageReporter(new ConsoleReporter());
        FlowHost host = new SchemaParser(new BitLayout()).parseSchemaFiles(file("join-schema.xml"), adapters, reporter);
        new ProgramBuilder(21761, new BitLayout(), reporter).build(host, null);

        String calc = body(host, "pairs$indexCalc");
        assertTrue(calc.contains("hashtableGet(0/*0x0*/, $tmp, $tmp, pairs$combinedSource.sym);"), calc);
        assertTrue(calc.contains("pairs$indexCalc.$firstCount = min(4/*0x4*/, $tmp.$firstCount + 1/*0x1*/);"), calc);
        assertTrue(calc.contains("pairs$indexCalc.$secondCount = min(2/*0x2*/, $tmp.$secondCount + 1/*0x1*/);"), calc);

        // the right side's key goes on under the left side's name
        assertInstanceOf(BodyNode.class, host.findElement("pairs$secondRepeat"));
        assertInstanceOf(ProcessorNode.class, host.findElement("pairs$secondPartitionWindow"));
        String window = body(host, "pairs$secondPartitionWindow");
        assertTrue(window.contains("$tmp, $tmp, pairs$secondRepeat.sym, pairs$secondRepeat.$secondIndex);"), window);

        BodyNode join = (BodyNode) host.findElement("pairs");
        assertEquals("pairs$combinedResult.sym == pairs$combinedResult.sym", join.getCondition().toString());
        assertTrue(body(host, "pairs").startsWith("pairs.lots = pairs$combinedResult.pairs$firstSource$qty"
                + " * pairs$combinedResult.pairs$secondSource$lot;"), body(host, "pairs"));
    }

    private static String body(FlowHost host, String name) throws Exception {
        return ((LinkedFlowNode) host.findElement(name)).body().toString();
    }

    private File file(String name) throws Exception {
        return new File(getClass().getResource(name).toURI());
    }
}
