package session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import app.codec.BitLayout;
import app.codec.FontData;
import app.diagnostics.MessageReporter;
import app.render.SchemaParser;
import app.workflow.ErrorDetailException;
import app.workflow.FlowHost;
import app.workflow.LinkedFlowNode;
import codec.BufferUtil;
import codegen.ProgramBuilder;
import configtool.Configurator;
import diagnostics.ConsoleReporter;

/**
 * A TWIME session with the SBE message schema of its adapter: lowered by ProgramBuilder into the
 * handlers of the session messages, and built with an input of one of the schema's messages.
 */
class TwimeSessionTest {

    @Test
    void twimeSessionIsLoweredAndBuilt() throws Exception {
        MessageReporter reporter = new MessageReporter(new ConsoleReporter());
        FlowHost host = new SchemaParser(new BitLayout()).parseSchemaFiles(file("twime-flow.xml"),
                                                                           file("twime-adapters.xml"), reporter);
        new ProgramBuilder(21761, new BitLayout(), reporter).build(host, null);

        // Establish once connected: Timestamp, KeepaliveInterval and Credentials padded to its 20 chars
        String establish = body(host, "connect");
        assertTrue(establish.contains("$size = 8/*0x8*/ }, { $data = 1000/*0x3e8*/, $size = 4/*0x4*/ }, "
                                      + "{ $data = 'SBOX01', $size = 6/*0x6*/ }")
                   && establish.contains("setOutputSize(32/*0x20*/)"), establish);
        String ack = body(host, "EstablishmentAck");
        assertTrue(ack.contains("broker$nextSeqNo = broker$EstablishmentAck.NextSeqNo")
                   && ack.contains("broker$keepalive = broker$EstablishmentAck.KeepaliveInterval"), ack);
        for (String message : new String[] {"EstablishmentReject", "Sequence", "Terminate"}) {
            body(host, message);
        }
        assertThrows(ErrorDetailException.class, () -> host.findElement("broker$stopAdapter$handler"));

        // the output's OrderFill block (20 bytes): the stream's fields as the message's
        String fill = ((LinkedFlowNode) host.findElement("big$output")).body().toString();
        assertTrue(fill.contains("{ $data = big.ClOrdID, $size = 8/*0x8*/ }, { $data = big.Price, $size = 8/*0x8*/ }, "
                                 + "{ $data = big.LastQty, $size = 4/*0x4*/ }") && fill.contains("setOutputSize(20/*0x14*/)"), fill);

        // the decoder image: the report's block (33 bytes) after the 8 bytes of the message header
        FontData data = Configurator.buildConfiguration(file("twime-flow.xml"), file("twime-adapters.xml"), 21761, null);
        long entry = ByteBuffer.wrap(data.getTags().build()).order(BufferUtil.byteOrder).getLong(40 * 1024);
        assertEquals(8 + 33, (int) (entry >>> 16) & 0xffff);

        // the same schema big-endian: the entry swaps the input's bytes, its other fields as they were
        Path dir = Files.createTempDirectory("twime");
        Files.copy(file("twime-adapters.xml").toPath(), dir.resolve("twime-adapters.xml"));
        Files.writeString(dir.resolve("twime-schema.xml"),
                          Files.readString(file("twime-schema.xml").toPath()).replace("littleEndian", "bigEndian"));
        FontData swapped = Configurator.buildConfiguration(file("twime-flow.xml"), dir.resolve("twime-adapters.xml").toFile(), 21761, null);
        assertEquals(entry | 1L << 48, ByteBuffer.wrap(swapped.getTags().build()).order(BufferUtil.byteOrder).getLong(40 * 1024));
    }

    @Test
    void fieldsTheOutputLacksAreNullWhenOptionalAndReportedWhenRequired() throws Exception {
        ConsoleReporter console = new ConsoleReporter();
        MessageReporter reporter = new MessageReporter(console);
        FlowHost host = new SchemaParser(new BitLayout()).parseSchemaFiles(file("twime-missing-flow.xml"),
                                                                           file("twime-adapters.xml"), reporter);
        new ProgramBuilder(21761, new BitLayout(), reporter).build(host, null);
        // OrderReject's RejectReason takes its null value; its LastQty is reported
        String reject = ((LinkedFlowNode) host.findElement("reports$output")).body().toString();
        assertTrue(reject.contains("{ $data = reports.ClOrdID, $size = 8/*0x8*/ }, { $data = -2147483648"), reject);
        assertEquals(1, console.getErrorCount());
    }

    private static String body(FlowHost host, String message) throws Exception {
        return ((LinkedFlowNode) host.findElement("broker$" + message + "$handler")).body().toString();
    }

    private File file(String name) throws Exception {
        return new File(getClass().getResource(name).toURI());
    }
}
