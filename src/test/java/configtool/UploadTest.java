package configtool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import app.codec.EncodedPair;
import app.codec.FontData;
import app.codec.FrameEncoder;
import app.net.SocketIo;
import cli.ErrorMessages;
import codec.BufferUtil;
import com.soldanex.config.fpga.log.LogCapture;

/** J8 upload and J9 log capture: the calls main makes after the build, against the appliance stand-in. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class UploadTest {

    private static Process standIn;
    private static InetSocketAddress appliance;
    private static FontData data;

    @BeforeAll
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    static void startStandIn() throws Exception {
        standIn = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/StreamBoxStandIn.java", "0").redirectErrorStream(true).start();
        BufferedReader lines = new BufferedReader(new InputStreamReader(standIn.getInputStream(), StandardCharsets.UTF_8));
        String first = lines.readLine();
        assertTrue(first != null && first.startsWith("StreamBox stand-in (not the device) listening on 127.0.0.1:"), first);
        appliance = new InetSocketAddress("127.0.0.1", Integer.parseInt(first.substring(first.lastIndexOf(':') + 1)));
        Thread drain = new Thread(() -> {
            try {
                lines.transferTo(java.io.Writer.nullWriter());
            } catch (java.io.IOException e) {
                // the stand-in was stopped
            }
        });
        drain.setDaemon(true);
        drain.start();
        data = Configurator.buildConfiguration(new File("examples/schema.xml"), new File("examples/adapters.xml"), 21761, null);
    }

    @AfterAll
    static void stopStandIn() throws Exception {
        if (standIn != null) {
            standIn.destroy();
            standIn.waitFor();
        }
    }

    /** Runs {@code action} with System.out and System.err captured into out[0] and out[1]. */
    private static String[] captured(Action action) throws Exception {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
        System.setOut(new PrintStream(o, true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(e, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return new String[] { o.toString(StandardCharsets.UTF_8), e.toString(StandardCharsets.UTF_8) };
    }

    private interface Action {
        void run() throws Exception;
    }

    @Test
    void uploadIsAccepted() throws Exception {
        try (SocketIo io = BufferUtil.createConnection(0, appliance, null)) {
            EncodedPair reply = FrameEncoder.create(io).encode(data);
            assertFalse(LogCapture.isFatal(reply), reply.toString());
        }
    }

    @Test
    void logIsCapturedWithTextsAndArguments() throws Exception {
        FontData logs = Configurator.buildConfiguration(
                new File("src/test/resources/configtool/logs.xml"), new File("examples/adapters.xml"), 21761, null);
        try (SocketIo io = BufferUtil.createConnection(0, appliance, null)) {
            assertFalse(LogCapture.isFatal(FrameEncoder.create(io).encode(logs)));
            String[] printed = captured(() -> {
                LogCapture capture = new LogCapture(io, logs.getCache());
                capture.start();
                capture.awaitCapture();
            });
            // the stand-in sends a record for each log text, each argument the text's source line
            assertTrue(printed[0].contains(": qty 12 is 100% of 12\n") && printed[0].contains(": debug 13\n"), printed[0]);
            assertTrue(printed[1].contains(": error 14\n") && !printed[0].contains("error 14"), printed[1]);
        }
    }

    @Test
    void captureEndsWhenTheApplianceClosesTheConnection() throws Exception {
        try (ServerSocket server = new ServerSocket(0);
             SocketIo io = BufferUtil.createConnection(0, new InetSocketAddress("127.0.0.1", server.getLocalPort()), null)) {
            server.accept().close();
            LogCapture capture = new LogCapture(io, java.util.Map.of());
            capture.start();
            capture.awaitCapture();
        }
    }

    @Test
    void closedPortFailsWithTheSystemReason() throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        IOException e = assertThrows(IOException.class,
                () -> BufferUtil.createConnection(0, new InetSocketAddress("127.0.0.1", closed), null));
        assertEquals("Connection refused", ErrorMessages.getErrorMessage(e));
    }

    @Test
    void malformedUploadGetsAFatalReply() throws Exception {
        try (SocketIo io = BufferUtil.createConnection(0, appliance, null)) {
            // the program's upload, its end frame counting one frame more than were sent
            SocketIo miscounting = new SocketIo() {
                public void write(ByteBuffer frame) throws IOException {
                    if (frame.get(0) == (byte) FrameEncoder.END)
                        frame.putInt(2, frame.getInt(2) + 1);
                    io.write(frame);
                }
                public int read(ByteBuffer buffer) throws IOException { return io.read(buffer); }
                public int read(ByteBuffer buffer, int timeout) throws IOException { return io.read(buffer, timeout); }
                public void close() throws IOException { io.close(); }
            };
            EncodedPair reply = FrameEncoder.create(miscounting).encode(data);
            assertTrue(LogCapture.isFatal(reply), reply.toString());
            String[] printed = captured(() -> LogCapture.logRecord(reply));
            assertTrue(printed[1].matches("(?s).*: FATAL: configuration upload incomplete \\(\\d+\\)\n"), printed[1]);
        }
    }
}
