/*
 * StreamBoxStandIn: a STAND-IN for the StreamBox appliance, for running and testing the
 * configurator (configtool.Configurator) without the device. It is NOT the device: it does not
 * run the configuration, it does not check the licence key (the key frame is counted like any
 * other frame), and it makes up no data of its own. It only speaks the upload protocol of
 * app.codec.FrameEncoder and sends log records in the layout com.soldanex.config.fpga.log
 * .BufferedLogReader reads.
 *
 * Start:  java stubs/StreamBoxStandIn.java PORT [ADDRESS]
 * It listens on ADDRESS:PORT (default address 127.0.0.1; port 0 picks a free port, printed on
 * the first line) and serves one connection after the other, until it is stopped.
 *
 * For each connection it
 * - reads frames of 258 bytes, [type][row index][256-byte row], until the end frame (type 0xff,
 *   index 0, its row starting with the 32-bit count of the frames sent before it);
 * - judges the upload from the frames alone: a type it has no memory for (error 2, argument the
 *   type), an end frame whose index is not 0 or a frame cut short and followed by silence (error
 *   1, argument the index or the bytes received), an end count other than the frames received or
 *   silence before the end frame (error 4, argument the frames received);
 * - replies with 16 bytes: the status word (0, or FATAL = 4 | error << 4 | argument << 12) and the
 *   current time in nanoseconds;
 * - when the upload was not refused, sends one log record for each log message header found in
 *   the frames of type 0x02: the header, the time, and, where the record holds arguments, the
 *   message's source line (bits 12-27 of its header) in every argument word;
 * - ends the connection with a reset, which is what stops the log capture (LogCapture).
 * It prints the number of frames of each type, its verdict and the records it sent.
 *
 * All values are little-endian (codec.BufferUtil.byteOrder).
 */

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StreamBoxStandIn
{
    static final int ROW_SIZE = 256;
    static final int FRAME_SIZE = 2 + ROW_SIZE;
    static final int REPLY_SIZE = 16;
    static final int LOG_MESSAGES = 0x02;
    static final int END = 0xff;

    /** Status kind of a refused upload, and the system errors it carries (app.codec.Messages). */
    static final int FATAL = 4;
    static final int MALFORMED_FRAME = 1;
    static final int UNKNOWN_FRAME_TYPE = 2;
    static final int INCOMPLETE_UPLOAD = 4;

    /** Milliseconds of silence after which the upload is judged (the configurator waits 30 s for the reply). */
    static final int IDLE_TIMEOUT = 10000;

    public static void main(String[] args) throws IOException
    {
        if (args.length < 1 || args.length > 2)
        {
            System.err.println("usage: java stubs/StreamBoxStandIn.java PORT [ADDRESS]");
            System.exit(2);
        }
        InetAddress address = InetAddress.getByName(args.length > 1 ? args[1] : "127.0.0.1");
        try (ServerSocket server = new ServerSocket())
        {
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(address, Integer.parseInt(args[0])));
            System.out.println("StreamBox stand-in (not the device) listening on "
                + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort());
            while (true)
            {
                try (Socket socket = server.accept())
                {
                    serve(socket);
                }
                catch (IOException e)
                {
                    System.out.println("connection failed: " + e);
                }
            }
        }
    }

    static void serve(Socket socket) throws IOException
    {
        System.out.println("connection from " + socket.getRemoteSocketAddress());
        socket.setTcpNoDelay(true);
        socket.setSoTimeout(IDLE_TIMEOUT);
        InputStream in = socket.getInputStream();
        ByteBuffer frame = ByteBuffer.allocate(FRAME_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        Map<Integer, Integer> counts = new TreeMap<>();
        List<Long> headers = new ArrayList<>();
        long status = 0;
        int frames = 0;
        while (true)
        {
            int got = 0;
            try
            {
                while (got < FRAME_SIZE)
                {
                    int n = in.read(frame.array(), got, FRAME_SIZE - got);
                    if (n < 0)
                    {
                        printCounts(counts);
                        System.out.println("closed by the peer after " + frames + " frames, before the end frame");
                        return;
                    }
                    got += n;
                }
            }
            catch (SocketTimeoutException e)
            {
                if (status == 0)
                    status = got > 0 ? fatal(MALFORMED_FRAME, got) : fatal(INCOMPLETE_UPLOAD, frames);
                break;
            }
            int type = frame.get(0) & 0xff;
            int index = frame.get(1) & 0xff;
            counts.merge(type, 1, Integer::sum);
            if (type == END)
            {
                if (status == 0 && index != 0)
                    status = fatal(MALFORMED_FRAME, index);
                if (status == 0 && frame.getInt(2) != frames)
                    status = fatal(INCOMPLETE_UPLOAD, frames);
                break;
            }
            frames++;
            if (status == 0 && typeName(type) == null)
                status = fatal(UNKNOWN_FRAME_TYPE, type);
            if (type == LOG_MESSAGES)
            {
                // 32 headers a row; a header is never 0 (its level is 1-4), zeros only fill the last row
                for (int offset = 2; offset < FRAME_SIZE; offset += 8)
                {
                    if (frame.getLong(offset) != 0)
                        headers.add(frame.getLong(offset));
                }
            }
        }
        printCounts(counts);
        OutputStream out = socket.getOutputStream();
        ByteBuffer reply = ByteBuffer.allocate(REPLY_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        reply.putLong(status).putLong(now());
        out.write(reply.array());
        if ((status & 0xf) == FATAL)
        {
            System.out.printf("replied FATAL: error %d, argument %d%n", status >>> 4 & 0xff, status >>> 12);
        }
        else
        {
            System.out.println("replied OK after " + frames + " frames");
            for (long header : headers)
            {
                out.write(logRecord(header, now()));
                System.out.printf("log record: header %016x (level %d, message %d, line %d, %d slots)%n",
                    header, header & 0xf, header >>> 4 & 0xff, header >>> 12 & 0xffff, header >>> 28 & 0xff);
            }
        }
        out.flush();
        // let the records leave before the reset discards what is still unsent
        try
        {
            Thread.sleep(100);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        socket.setSoLinger(true, 0);
        socket.close();
        System.out.println("connection reset");
    }

    /**
     * The log record of a message header as BufferedLogReader reads it: header and time, then
     * the argument words in the first 16 bytes of each following 32-byte block. Its size follows
     * from the slot count in bits 28-35 of the header, as the reader computes it.
     */
    static byte[] logRecord(long header, long time)
    {
        int slots = (int) (header >>> 28 & 0xff);
        int size = slots == 0 ? 16 : ((slots + 1 & -2) - 1) * 16;
        long line = header >>> 12 & 0xffff;
        ByteBuffer record = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        record.putLong(0, header).putLong(8, time);
        for (int offset = 32; offset < size; offset += 32)
            record.putLong(offset, line).putLong(offset + 8, line);
        return record.array();
    }

    static long fatal(int error, long argument)
    {
        return argument << 12 | (long) error << 4 | FATAL;
    }

    static long now()
    {
        Instant now = Instant.now();
        return now.getEpochSecond() * 1000000000L + now.getNano();
    }

    static void printCounts(Map<Integer, Integer> counts)
    {
        for (Map.Entry<Integer, Integer> count : counts.entrySet())
        {
            String name = typeName(count.getKey());
            System.out.printf("  type 0x%02x %-34s %5d frames%n", count.getKey(), name != null ? name : "(unknown)", count.getValue());
        }
    }

    /** The memory of a frame type, as FrameEncoder numbers them; null for a type StreamBox has none for. */
    static String typeName(int type)
    {
        switch (type)
        {
            case 0x01: return "licence key";
            case 0x02: return "log message headers";
            case 0x03: return "timers";
            case 0x10: return "stream records";
            case 0x13: return "constants";
            case 0x14: return "FIX tags";
            case 0x15: return "FIX message types";
            case 0x16: return "FIX fields";
            case 0x17: return "FIX messages";
            case 0x18: return "sockets";
            case 0x19: return "FIX templates";
            case 0x1a: return "FAST decoder";
            case 0x1b: return "FAST keys";
            case 0x1c: return "instruments";
            case 0x1d: return "TWIME/SBE decoder";
            case 0x1e: return "binary layouts";
            case 0x1f: return "hash tables";
            case END: return "end";
        }
        // ALU microcode of register set s: 0x40 + 2s (words 0-8191) and 0x41 + 2s (8192-16383)
        if (type >= 0x40 && type <= 0x7f)
            return "ALU microcode, register set " + (type - 0x40) / 2;
        return null;
    }
}
