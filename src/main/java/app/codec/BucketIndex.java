package app.codec;

import java.nio.ByteBuffer;
import java.util.List;

import codec.BufferUtil;

/**
 * Hash index of the {@link IndexEntry}s by message and input field: {@value #SLOTS} slots of
 * a 64-bit word, filled by linear probing. A slot holds bit 63 set, the input field id in bits
 * 32-47, the message id in bits 16-23 and the entry's number in bits 0-15.
 */
class BucketIndex {

    static final int SLOTS = 1024;

    private final long[] slots = new long[SLOTS];

    BucketIndex(List entries) {
        assert entries.size() <= SLOTS;
        for (int i = 0; i < entries.size(); i++) {
            IndexEntry entry = (IndexEntry) entries.get(i);
            int slot = hash(entry.tcpIdx, entry.inputId);
            while (slots[slot] != 0)
                slot = (slot + 1) % SLOTS;
            slots[slot] = 1L << 63
                    | (entry.inputId & 0xffffL) << 32
                    | (entry.tcpIdx & 0xffL) << 16
                    | (entry.index & 0xffffL);
        }
    }

    static int hash(int message, int input) {
        return (input ^ message << 7) & (SLOTS - 1);
    }

    byte[] toBytes() {
        ByteBuffer bytes = BufferUtil.allocateBuffer(8 * SLOTS);
        for (long slot : slots)
            bytes.putLong(slot);
        return bytes.array();
    }
}
