package app.codec;

import alloc.ConstantFolder;
import alloc.NodeList2;
import app.net.SocketIo;
import codec.BufferUtil;
import expr.ArrayAccess;
import expr.BoolLiteral;
import expr.DecimalConstant;
import expr.Expression;
import expr.Value;
import types.DataType;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Uploads a configuration to StreamBox and reads its reply.
 * <p>
 * Each part of the configuration is laid out as a memory image and sent in frames of
 * {@value #FRAME_SIZE} bytes, one {@link SocketIo#write} each: the frame type (the memory),
 * the index of the 256-byte row of that memory, and the 256 bytes of the row. Rows of zeros
 * are left out (StreamBox clears its memories when an upload begins), except the rows of the
 * socket table. The last frame is of type {@link #END}; its row holds, as a 32-bit word, the
 * number of frames sent before it. StreamBox answers with 16 bytes: the status word and the
 * time, as {@link EncodedPair} holds them.
 * <p>
 * Multi-byte values are in {@link BufferUtil#byteOrder}.
 */
public final class FrameEncoder implements AutoCloseable
{
    /** Bytes of a row. */
    public static final int ROW_SIZE = 256;

    /** Bytes of a frame. */
    public static final int FRAME_SIZE = 2 + ROW_SIZE;

    /** The licence key. */
    public static final int KEY = 0x01;
    /** The headers of the log messages, a 64-bit word each, by message number. */
    public static final int LOG_MESSAGES = 0x02;
    /** The timers: delay, period and stream, a 64-bit word each. */
    public static final int TIMERS = 0x03;
    /** The stream records, {@link TupleFields#SIZE} bytes each, by stream id. */
    public static final int STREAMS = 0x10;
    /** The constants, a 64-bit word a slot. */
    public static final int CONSTANTS = 0x13;
    /** FIX tag tables (rows of 256 bytes: table * 4 + byte). */
    public static final int FIX_TAGS = 0x14;
    /** FIX message type tables (1024 bytes, 4 rows each). */
    public static final int FIX_MESSAGE_TYPES = 0x15;
    /** FIX field tables (1024 bytes, 4 rows each). */
    public static final int FIX_FIELDS = 0x16;
    /** FIX message table (512 bytes, 2 rows each). */
    public static final int FIX_MESSAGES = 0x17;
    /** The socket table: a row each socket, {@link ConnectionTable#ROW_SIZE} bytes and byte 255 set. */
    public static final int SOCKETS = 0x18;
    /** FIX templates. */
    public static final int FIX_TEMPLATES = 0x19;
    /** The FAST decoder. */
    public static final int FAST_DECODER = 0x1a;
    /** The instrument keys of the FAST decoder. */
    public static final int FAST_KEYS = 0x1b;
    /** The stream of each instrument. */
    public static final int INSTRUMENTS = 0x1c;
    /** TWIME/SBE decoder image. */
    public static final int SBE_DECODER = 0x1d;
    /** Binary message layouts. */
    public static final int BINARY_LAYOUTS = 0x1e;
    /** Hash tables. */
    public static final int HASH_TABLES = 0x1f;
    /** ALU microcode of register set s: types 0x40 + 2s (words 0-8191) and 0x41 + 2s (8192-16383). */
    public static final int MICROCODE = 0x40;
    /** The end of the upload. */
    public static final int END = 0xff;

    /** Bytes of the reply. */
    public static final int REPLY_SIZE = 16;

    /** Milliseconds to wait for the reply. */
    static final int REPLY_TIMEOUT = 30000;

    private final SocketIo io;
    private int frameCount;

    private FrameEncoder(SocketIo io)
    {
        this.io = io;
    }

    public static FrameEncoder create(SocketIo io)
    {
        return new FrameEncoder(io);
    }

    /**
     * Sends the configuration and reads the reply.
     */
    public EncodedPair encode(FontData data) throws IOException
    {
        frameCount = 0;
        if (data.getData() != null)
            sendAll(KEY, data.getData());
        if (data.getHinter() != null)
            sendSockets(data.getHinter());
        if (data.getCursor() != null)
            sendFix(data.getCursor());
        if (data.getTables() != null)
            send(FIX_TEMPLATES, data.getTables().getBuffer());
        if (data.getSettings() != null)
            send(FAST_DECODER, data.getSettings().build());
        if (data.getNames() != null)
            send(FAST_KEYS, data.getNames().build());
        if (data.getWriter() != null)
            send(INSTRUMENTS, data.getWriter().build());
        if (data.getTags() != null)
            send(SBE_DECODER, data.getTags().build());
        if (data.getLayout() != null)
            send(BINARY_LAYOUTS, layoutImage(data.getLayout()));
        if (data.getKerning() != null)
            send(HASH_TABLES, data.getKerning().build());
        send(STREAMS, streamImage(data.getOutlines()));
        List loaders = data.getLoaders();
        for (int set = 0; set < loaders.size(); set++)
            sendMicrocode(set, (List) loaders.get(set));
        send(CONSTANTS, constantImage(data));
        if (data.getHints() != null)
            send(TIMERS, timerImage(data.getHints()));
        if (data.getCache() != null)
            send(LOG_MESSAGES, logImage(data.getCache()));
        ByteBuffer end = BufferUtil.allocateBuffer(ROW_SIZE);
        end.putInt(frameCount);
        writeFrame(END, 0, end.array(), 0);
        return readReply();
    }

    /** Leaves the connection open: the log of StreamBox is read from it afterwards. */
    @Override
    public void close()
    {
    }

    private EncodedPair readReply() throws IOException
    {
        ByteBuffer reply = BufferUtil.allocateBuffer(REPLY_SIZE);
        while (reply.hasRemaining())
        {
            if (io.read(reply, REPLY_TIMEOUT) < 0)
                throw new EOFException("StreamBox closed the connection before it replied");
        }
        reply.flip();
        long status = reply.getLong();
        long time = reply.getLong();
        return new EncodedPair(status, time);
    }

    private void sendSockets(ConnectionTable sockets) throws IOException
    {
        for (int id = 0; id < sockets.size(); id++)
        {
            byte[] row = new byte[ROW_SIZE];
            byte[] entry = sockets.buildRow(id);
            System.arraycopy(entry, 0, row, 0, entry.length);
            row[ROW_SIZE - 1] = 1;
            writeFrame(SOCKETS, id, row, 0);
        }
    }

    private void sendFix(EncodingTables tables) throws IOException
    {
        byte[][][] tags = tables.tableB();
        for (int t = 0; t < tags.length; t++)
            for (int b = 0; b < tags[t].length; b++)
                sendRow(FIX_TAGS, t * tags[t].length + b, tags[t][b], 0);
        sendRows(FIX_MESSAGE_TYPES, tables.tableC());
        sendRows(FIX_FIELDS, tables.tableA());
        sendRows(FIX_MESSAGES, tables.buildTable());
    }

    /** Sends each table of {@code rows} in the rows that follow the previous one's. */
    private void sendRows(int type, byte[][] rows) throws IOException
    {
        int index = 0;
        for (byte[] row : rows)
        {
            for (int offset = 0; offset < row.length; offset += ROW_SIZE)
                sendRow(type, index++, row, offset);
        }
    }

    private void sendMicrocode(int set, List words) throws IOException
    {
        int count = 1;
        for (Object w : words)
            count += ((long[]) w).length;
        ByteBuffer image = BufferUtil.allocateBuffer(8 * count);
        image.putLong(0L);
        for (Object w : words)
        {
            for (long word : (long[]) w)
                image.putLong(word);
        }
        byte[] bytes = image.array();
        int rows = (bytes.length + ROW_SIZE - 1) / ROW_SIZE;
        assert rows <= 512 : rows;
        for (int row = 0; row < rows; row++)
            sendRow(MICROCODE + 2 * set + row / 256, row % 256, bytes, row * ROW_SIZE);
    }

    private void send(int type, byte[] image) throws IOException
    {
        int rows = (image.length + ROW_SIZE - 1) / ROW_SIZE;
        assert rows <= 256 : rows;
        for (int row = 0; row < rows; row++)
            sendRow(type, row, image, row * ROW_SIZE);
    }

    /** Sends the whole image, zero rows too. */
    private void sendAll(int type, byte[] image) throws IOException
    {
        for (int row = 0; row * ROW_SIZE < image.length; row++)
            writeFrame(type, row, image, row * ROW_SIZE);
    }

    private void sendRow(int type, int index, byte[] image, int offset) throws IOException
    {
        int end = Math.min(image.length, offset + ROW_SIZE);
        for (int i = offset; i < end; i++)
        {
            if (image[i] != 0)
            {
                writeFrame(type, index, image, offset);
                return;
            }
        }
    }

    private void writeFrame(int type, int index, byte[] image, int offset) throws IOException
    {
        assert index < 256 : index;
        ByteBuffer frame = BufferUtil.allocateBuffer(FRAME_SIZE);
        frame.put((byte) type);
        frame.put((byte) index);
        frame.put(image, offset, Math.min(ROW_SIZE, image.length - offset));
        frame.clear();
        io.write(frame);
        frameCount++;
    }

    private static byte[] streamImage(List streams)
    {
        int count = 0;
        for (Object o : streams)
            count = Math.max(count, ((Table) o).getLength() + 1);
        byte[] image = new byte[count * TupleFields.SIZE];
        for (Object o : streams)
        {
            Table stream = (Table) o;
            ByteBuffer record = stream.getBuffer().duplicate();
            record.clear();
            record.get(image, stream.getLength() * TupleFields.SIZE, TupleFields.SIZE);
        }
        return image;
    }

    private static byte[] timerImage(List timers)
    {
        ByteBuffer image = BufferUtil.allocateBuffer(24 * timers.size());
        for (Object o : timers)
        {
            Cursor timer = (Cursor) o;
            image.putLong(timer.getStart());
            image.putLong(timer.getEnd());
            image.putLong(timer.getIndex());
        }
        return image.array();
    }

    /** Per binary layout: kind, format, size, offset and stream, 16 bits each, in 16 bytes. */
    private static byte[] layoutImage(LayoutTable layouts)
    {
        ByteBuffer image = BufferUtil.allocateBuffer(16 * layouts.getCount());
        for (int i = 0; i < layouts.getCount(); i++)
        {
            image.position(16 * i);
            image.putShort(layouts.getKind(i));
            image.putShort(layouts.getFormat(i));
            image.putShort(layouts.getSize(i));
            image.putShort(layouts.getOffset(i));
            Table extra = layouts.getExtra(i);
            image.putShort((short) (extra != null ? extra.getIndex() : 0));
        }
        return image.array();
    }

    /** Each header at its message number (bits 4-11), as {@link FpgaLogContext} numbers them from 0. */
    private static byte[] logImage(Map messages)
    {
        ByteBuffer image = BufferUtil.allocateBuffer(8 * messages.size());
        for (Object o : messages.keySet())
        {
            long header = ((Long) o).longValue();
            image.putLong(8 * (int) (header >>> 4 & 0xff), header);
        }
        return image.array();
    }

    /** The constants in their slots, as {@link MessageDumper} numbers them. */
    private static byte[] constantImage(FontData data)
    {
        List values = new ArrayList();
        Set processed = new HashSet();
        int slots = 0;
        NodeList2 constants = data.getMetrics();
        for (int j = 1; j < constants.size(); j++)
        {
            Expression expr = constants.get(j);
            if (expr instanceof ArrayAccess)
            {
                do
                {
                    expr = ((ArrayAccess) expr).getArray();
                }
                while (expr instanceof ArrayAccess);
                if (!processed.add(expr))
                    continue;
            }
            values.add(expr);
            slots += slotsOf(data.getContext(), (Value) expr);
        }
        ByteBuffer image = BufferUtil.allocateBuffer(8 * slots);
        for (Object v : values)
            putConstant(data.getContext(), (Value) v, image);
        return image.array();
    }

    private static int slotsOf(FontContext context, Value constant)
    {
        switch (constant.getType().getKind())
        {
            case STRING:
                return context.slotCount(context.alignedLength(BufferUtil.encodeString(constant.asString()).length));
            default:
                return 1;
        }
    }

    private static void putConstant(FontContext context, Value constant, ByteBuffer image)
    {
        DataType type = constant.getType();
        switch (type.getKind())
        {
            case BOOLEAN:
                image.putLong(ConstantFolder.fromCondition((BoolLiteral) constant).toLong());
                return;
            case FLOAT64:
            case FLOAT32:
                image.putLong(Double.doubleToRawLongBits(constant.isBoolean().doubleValue()));
                return;
            case INT08: case UINT08:
            case INT16: case UINT16:
            case INT32: case UINT32:
            case INT64: case UINT64:
            case TIMESTAMP:
            case ENUM:
                image.putLong(constant.isBoolean().longValue());
                return;
            case MONEY:
                image.putLong(((DecimalConstant) constant).getDecimalValue().unscaledValue().longValue());
                return;
            case STRING:
            {
                int end = image.position() + 8 * slotsOf(context, constant);
                image.put(BufferUtil.encodeString(constant.asString()));
                image.position(end);
                return;
            }
        }
        throw new IllegalArgumentException("unsupported type: " + type);
    }
}
