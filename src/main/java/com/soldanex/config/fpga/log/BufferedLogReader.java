/*
 * Reads log records as frames from a socket into one reused buffer and hands out their 64-bit
 * words in order. Each frame's 8-byte header gives an argument count that sizes the rest of the
 * read.
 */
package com.soldanex.config.fpga.log;

import codec.BufferUtil;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import app.net.SocketIo;

class BufferedLogReader extends LogReader {
    private final ByteBuffer buffer;
    private final SocketIo channel;
    private final Map messageTexts;

    BufferedLogReader(SocketIo channel, Map messageTexts) {
        this.channel = channel;
        this.messageTexts = messageTexts;
        this.buffer = BufferUtil.allocateBuffer(2048);
    }

    @Override
    protected boolean fillBuffer() throws IOException {
        return this.readFrame(this.buffer) > 0;
    }

    @Override
    protected long readLong() throws IOException {
        if (!this.buffer.hasRemaining()) {
            // A refill in the middle of a message reads a new frame and discards that frame's
            // header word.
            this.readFrame(this.buffer);
            this.buffer.getLong();
        }
        int position = this.buffer.position();
        // After words at 0 and 8, position 16 jumps to 32 and position 48 jumps to 64. So only the
        // first 16 bytes of each 32-byte block are read.
        if (position % 16 == 0 && position % 32 != 0 && position < this.buffer.limit()) {
            this.buffer.position(position + 16);
        }
        return this.buffer.getLong();
    }

    private int readFrame(ByteBuffer frame) throws IOException {
        int count;
        frame.clear();
        frame.limit(8);
        if ((count = this.channel.read(frame)) == 8) {
            long header = frame.getLong(0);
            int nargs = (int)(header >> 28 & 255L);
            if (nargs > 0) {
                try {
                    // Bits 28 to 35 of the header hold the argument count. The limit is that count
                    // rounded up to even, less one, times 16: 1 or 2 give 16, and 3 or 4 give 48.
                    // A limit past capacity throws; the error is logged and the limit stays at 8.
                    frame.limit((nargs + 1 & -2) - 1 << 3 << 1);
                }
                catch (IllegalArgumentException e) {
                    LogCapture.logger.error(e, new Object[]{"Message [" + Long.toHexString(header) + "]: " + (String)this.messageTexts.get(header) + ", argument count: " + nargs});
                }
            } else {
                // With zero arguments the limit is 16, one word past the header; the formula would
                // give -16.
                frame.limit(16);
            }
            assert (frame.position() == 8);
            count += this.channel.read(frame);
            frame.flip();
        }
        return count;
    }
}
