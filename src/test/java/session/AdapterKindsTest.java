package session;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.codec.BitLayout;
import app.codec.FontData;
import app.codec.FrameEncoder;
import app.codec.MessageDumper;
import app.diagnostics.MessageReporter;
import app.net.SocketIo;
import app.render.SchemaParser;
import app.workflow.FlowHost;
import app.workflow.LinkedFlowNode;
import app.workflow.SourceNode;
import codegen.ProgramBuilder;
import configtool.Configurator;
import diagnostics.ConsoleReporter;
import session2.EncodingType;

/**
 * An adapter of each kind the lowering connects in its own way (kinds-adapters.xml), built into one
 * configuration: the streams each one sends (as -print s,c shows them) and its row of the socket table
 * (the SOCKETS frames of the upload: flags, encoding, id, address, port, vlan, store).
 */
class AdapterKindsTest {

    private static String print;
    private static final List<ByteBuffer> sockets = new ArrayList<>();

    @BeforeAll
    static void build() throws Exception {
        FontData data = Configurator.buildConfiguration(file("kinds-schema.xml"), file("kinds-adapters.xml"), 21761, null);
        StringBuilder out = new StringBuilder();
        MessageDumper.dumpTo(data, true, false, true, false, false, out);
        print = out.toString();
        FrameEncoder.create(new SocketIo() {
            public void write(ByteBuffer frame) {
                if (frame.get(0) == (byte) FrameEncoder.SOCKETS)
                    sockets.add(ByteBuffer.allocate(frame.remaining()).put(frame).flip().order(ByteOrder.LITTLE_ENDIAN));
            }
            public int read(ByteBuffer buffer, int timeout) { buffer.putLong(0).putLong(0); return 16; }
            public int read(ByteBuffer buffer) { return read(buffer, 0); }
            public void close() { }
        }).encode(data);
    }

    /** The callbacks of a TCP adapter: its socket's state changes go to handlers that feed the named nodes. */
    @Test
    void tcpCallbacksBecomeSocketStateHandlers() throws Exception {
        MessageReporter reporter = new MessageReporter(new ConsoleReporter());
        FlowHost host = new SchemaParser(new BitLayout()).parseSchemaFiles(file("kinds-schema.xml"),
                                                                           file("kinds-adapters.xml"), reporter);
        new ProgramBuilder(21761, new BitLayout(), reporter).build(host, null);
        assertSame(host.findElement("orders$openSucceededHandler"), ((SourceNode) host.findElement("up")).getSource());
        assertSame(host.findElement("orders$closeHandler"), ((SourceNode) host.findElement("down")).getSource());
        String failed = ((LinkedFlowNode) host.findElement("orders$openFailedHandler")).body().toString();
        assertTrue(failed.contains("orders: Connection refused"), failed);

        // built: the socket's state changes go to the first handler, which sends "hello" when it opens
        ByteBuffer row = socket(9000);
        assertEquals(0x03, row.get(2)); // TCP, initiator
        assertEquals(stream("orders$openSucceededHandler"), row.getShort(28));
        assertEquals(stream("hello"), field("orders$openSucceededHandler", "target"));
    }

    /** A TCP adapter whose only callback is the one for a half-open connection: its handler feeds the named node. */
    @Test
    void halfOpenCallbackAloneGetsItsHandler(@TempDir Path dir) throws Exception {
        File adapters = Files.writeString(dir.resolve("adapters.xml"), "<adapters>\n  <bin name=\"orders\">\n"
                + "    <initiate ip=\"127.0.0.1\" port=\"9000\"/>\n    <callbacks value=\"gone\"/>\n  </bin>\n</adapters>\n").toFile();
        File schema = Files.writeString(dir.resolve("schema.xml"), "<schema name=\"halfopen\">\n"
                + "  <map stream=\"gone\" as=\"bye\">\n    <local>\n      <field name=\"px\" type=\"int64\">1</field>\n"
                + "    </local>\n  </map>\n  <output stream=\"bye\" to=\"orders\"/>\n</schema>\n").toFile();
        MessageReporter reporter = new MessageReporter(new ConsoleReporter());
        FlowHost host = new SchemaParser(new BitLayout()).parseSchemaFiles(schema, adapters, reporter);
        new ProgramBuilder(21761, new BitLayout(), reporter).build(host, null);
        assertSame(host.findElement("orders$halfOpenHandler"), ((SourceNode) host.findElement("gone")).getSource());
    }

    @Test
    void multicastMakesABinaryAdapterAUdpSocket() {
        ByteBuffer row = socket(9200);
        assertEquals(0x0d, row.get(2)); // UDP, acceptor, multicast
        assertArrayEquals(new byte[] {(byte) 239, 1, 1, 1}, Arrays.copyOfRange(row.array(), 6, 10));
        assertEquals(12, row.getShort(16));
    }

    @Test
    void csvAdapterSendsItsStreamOnItsOwnSocket() {
        ByteBuffer row = socket(9100);
        assertEquals(0x07, row.get(2)); // TCP, acceptor
        assertEquals(EncodingType.CSV.ordinal(), row.get(3));
        assertEquals(1, field("big", "flags"));
        assertEquals(row.getShort(4), field("big", "socket"));
    }

    /** A stream sent to the PCIe card is flagged so, and starts with its identifier: a tag and its number. */
    @Test
    void pcieAdapterSendsItsStreamOverTheCard() {
        assertEquals(8, field("fed", "flags"));
        assertTrue(print.contains(String.format("(0xd58495b0643380%02x,", stream("fed"))), print);
    }

    private static ByteBuffer socket(int port) {
        return sockets.stream().filter(f -> (f.getShort(10) & 0xffff) == port).findFirst().orElseThrow();
    }

    private static int stream(String name) {
        Matcher m = Pattern.compile("stream #(\\w+): " + Pattern.quote(name) + "\n").matcher(print);
        assertTrue(m.find(), print);
        return Integer.parseInt(m.group(1), 16);
    }

    private static int field(String stream, String field) {
        Matcher m = Pattern.compile("stream #\\w+: " + Pattern.quote(stream) + "\n(?:  .*\n)*?\\s+\\w+:\\s+"
                                    + field + " : (\\w+)").matcher(print);
        assertTrue(m.find(), print);
        return Integer.parseInt(m.group(1), 16);
    }

    private static File file(String name) throws Exception {
        return new File(AdapterKindsTest.class.getResource(name).toURI());
    }
}
