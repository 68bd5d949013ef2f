package app.codec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import codec.BufferUtil;

/**
 * The keys by which the FAST decoder recognizes the instruments of the books: for each
 * instrument, the value of its key field (and of a second key field) and where the decoded
 * message holds them.
 */
class FieldLayout2
{
    /** Bytes of an entry. */
    static final int ENTRY_SIZE = 64;

    /** Bytes a key value may have. */
    static final int KEY_SIZE = 24;

    private final List entries = new ArrayList();

    private static final class Entry
    {
        final int index;
        final byte[] key;
        final int offset;
        final byte[] key2;
        final int offset2;
        final int identity;

        Entry(int index, byte[] key, int offset, byte[] key2, int offset2, int identity)
        {
            this.index = index;
            this.key = key;
            this.offset = offset;
            this.key2 = key2;
            this.offset2 = offset2;
            this.identity = identity;
        }
    }

    /**
     * Adds the keys of instrument {@code index}.
     *
     * @param key value of the key field
     * @param offset byte offset of the key field in the decoded message
     * @param key2 value of the second key field, or null
     * @param offset2 byte offset of the second key field
     * @param identity number of the feed the instrument is received on
     */
    void addConstant(int index, byte[] key, int offset, byte[] key2, int offset2, int identity)
        throws RecordException
    {
        check(key);
        if (key2 != null)
            check(key2);
        entries.add(new Entry(index, key, offset, key2, offset2, identity));
    }

    private static void check(byte[] key) throws RecordException
    {
        if (key.length > KEY_SIZE)
            throw new RecordException(new String(key, BufferUtil.charset),
                "longer than " + KEY_SIZE + " bytes");
    }

    /**
     * The entries, {@link #ENTRY_SIZE} bytes each: instrument number (16 bits), feed (8),
     * flags (8, bit 0: second key), key offset (16), second key offset (16), key length (8),
     * second key length (8), 6 bytes unused, the key, the second key.
     */
    byte[] build()
    {
        ByteBuffer image = BufferUtil.allocateBuffer(ENTRY_SIZE * entries.size());
        for (int i = 0; i < entries.size(); i++)
        {
            Entry e = (Entry) entries.get(i);
            int base = i * ENTRY_SIZE;
            image.putShort(base, (short) e.index);
            image.put(base + 2, (byte) e.identity);
            image.put(base + 3, (byte) (e.key2 != null ? 1 : 0));
            image.putShort(base + 4, (short) e.offset);
            image.putShort(base + 6, (short) e.offset2);
            image.put(base + 8, (byte) e.key.length);
            image.put(base + 9, (byte) (e.key2 != null ? e.key2.length : 0));
            image.position(base + 16);
            image.put(e.key);
            if (e.key2 != null)
            {
                image.position(base + 16 + KEY_SIZE);
                image.put(e.key2);
            }
        }
        return image.array();
    }
}
