package session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import app.codec.BitLayout;
import app.diagnostics.MessageReporter;
import app.render.SchemaParser;
import app.workflow.BodyHolder;
import app.workflow.BodyNode;
import app.workflow.DeleteGroupNode;
import app.workflow.FlowHost;
import app.workflow.LinkedFlowNode;
import app.workflow.ProcessorNode;
import app.workflow.StreamEventTrigger;
import codegen.ProgramBuilder;
import configtool.Configurator;
import diagnostics.ConsoleReporter;

/**
 * A join over two count windows lowered by ProgramBuilder: both streams meet in one index
 * calculation keyed by the join's equality, which counts each side's window up to its size;
 * each side's tuples are repeated over the other side's window, kept in a table per key and
 * window index; the join becomes the query over both results. A time window also deletes the
 * tuples that left it from its table, through a delete-group node, as an aggregate's
 * {@code <delete on>} does.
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
        // the side's filter reads the partition's own columns, where both keys are one
        assertEquals("pairs$secondPartitionWindow.$sourceType != 2/*0x2*/", condition(host, "pairs$secondResult"));

        BodyNode join = (BodyNode) host.findElement("pairs");
        assertEquals("pairs$combinedResult.sym == pairs$combinedResult.sym", join.getCondition().toString());
        assertTrue(body(host, "pairs").startsWith("pairs.lots = pairs$combinedResult.pairs$firstSource$qty"
                + " * pairs$combinedResult.pairs$secondSource$lot;"), body(host, "pairs"));
    }

    @Test
    void fieldNamedAsTheOtherStreamsKeyBuilds() throws Exception {
        // trades gets a field id, the name of the key of refs
        Path schema = Files.writeString(Files.createTempFile("join", ".xml"), Files.readString(file("join-schema.xml").toPath())
                .replace("<field name=\"qty\"", "<field name=\"id\" type=\"int64\"/>\n    <field name=\"qty\""));
        assertNotNull(Configurator.buildConfiguration(schema.toFile(), file("agg-adapters.xml"), 21761, null));
    }

    @Test
    void timeWindowJoinDeletesExpiredTuplesAndBuilds() throws Exception {
        File schema = file("join-time-schema.xml");
        FlowHost host = lower(schema);

        // the time window is the first side; each table is keyed by the equality and the index, once
        ProcessorNode window = (ProcessorNode) host.findElement("pairs$firstPartitionWindow");
        assertTrue(body(host, "pairs$firstPartitionWindow").contains(
                "hashtableGet(1/*0x1*/, $tmp, $tmp, pairs$firstRepeat.id, pairs$firstRepeat.$firstIndex);"),
                body(host, "pairs$firstPartitionWindow"));
        // the results are the tuples still in the window; the expired ones delete their group
        assertTrue(condition(host, "pairs$firstResult").contains(
                "pairs$firstPartitionWindow.$nodeTime >= (pairs$firstPartitionWindow.$currentTime - "));
        assertTrue(condition(host, "pairs$firstDeleteExpiredTuple").contains(
                "pairs$firstPartitionWindow.$nodeTime < (pairs$firstPartitionWindow.$currentTime - "));
        assertSame(host.findElement("pairs$firstDeleteExpiredTuple"),
                ((StreamEventTrigger) window.getTriggers().get(0)).getElement());

        assertNotNull(Configurator.buildConfiguration(schema, file("agg-adapters.xml"), 21761, null));
    }

    @Test
    void joinWithoutAnEqualityBuilds() throws Exception {
        File schema = file("join-nokey-schema.xml");
        FlowHost host = lower(schema);

        // one group for all tuples, under a constant key; the condition is read on the partition's columns
        assertTrue(body(host, "pairs$indexCalc").contains("hashtableGet(0/*0x0*/, $tmp, $tmp, 0/*0x0*/);"));
        assertEquals("(pairs$firstPartitionWindow.$sourceType != 1/*0x1*/) and (pairs$firstPartitionWindow"
                + ".pairs$firstSource$qty > pairs$firstPartitionWindow.pairs$secondSource$lot)",
                condition(host, "pairs$firstResult"));

        assertNotNull(Configurator.buildConfiguration(schema, file("agg-adapters.xml"), 21761, null));
    }

    @Test
    void aggregateDeletedOnAStreamBuilds() throws Exception {
        File schema = file("agg-delete-schema.xml");
        FlowHost host = lower(schema);

        ProcessorNode totals = (ProcessorNode) host.findElement("totals");
        DeleteGroupNode delete = host.findNodes(DeleteGroupNode.class).stream().findFirst().orElseThrow();
        assertSame(host.findElement("resets"), delete.getChild());
        assertSame(delete.getChild(), ((StreamEventTrigger) totals.getTriggers().get(0)).getElement());

        assertNotNull(Configurator.buildConfiguration(schema, file("agg-adapters.xml"), 21761, null));
    }

    private FlowHost lower(File schema) throws Exception {
        MessageReporter reporter = new MessageReporter(new ConsoleReporter());
        FlowHost host = new SchemaParser(new BitLayout()).parseSchemaFiles(schema, file("agg-adapters.xml"), reporter);
        new ProgramBuilder(21761, new BitLayout(), reporter).build(host, null);
        return host;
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
