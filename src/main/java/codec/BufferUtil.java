package codec;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import app.net.ConnectionListener;
import app.net.SelectorServer;
import app.net.SocketIo;

/**
 * Byte order, character set and buffers of the data exchanged with StreamBox.
 */
public final class BufferUtil {

    /** Byte order of every multi-byte value StreamBox reads or writes. */
    public static final ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;

    /** One byte a character. */
    public static final Charset charset = StandardCharsets.ISO_8859_1;

    private BufferUtil() {
    }

    /** A heap buffer of the given size in StreamBox byte order. */
    public static ByteBuffer allocateBuffer(int size) {
        return ByteBuffer.allocate(size).order(byteOrder);
    }

    public static byte[] encodeString(String str) {
        return str.getBytes(charset);
    }

    /**
     * The string's bytes in a buffer whose limit is rounded up to whole 64-bit words
     * (when {@code padded}), the rest filled with zeros.
     */
    public static ByteBuffer encodePadded(String str, boolean padded) {
        byte[] bytes = encodeString(str);
        int size = padded ? (bytes.length + 7) & ~7 : bytes.length;
        ByteBuffer buffer = allocateBuffer(size);
        buffer.put(bytes);
        buffer.clear();
        return buffer;
    }

    /**
     * Connects from {@code localPort} (0: any) to StreamBox at {@code address};
     * with a null address, listens on {@code localPort} instead.
     */
    public static SocketIo createConnection(int localPort, InetSocketAddress address, ConnectionListener listener)
            throws IOException {
        return new SelectorServer(localPort, address, listener);
    }
}
