package app.codec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import codec.BufferUtil;

/**
 * The hash tables of the programs: where each one's memory starts and how it is laid out.
 */
class ByteColumnTable
{
    /** Bytes of an entry. */
    static final int ENTRY_SIZE = 16;

    private final List entries = new ArrayList();

    /**
     * Adds a hash table.
     *
     * @param address start of its memory
     * @param words words of a key
     * @param rows rows asked for, rounded
     * @param columns rows allocated
     * @param size bytes allocated
     * @return the table's slot
     */
    int add(long address, int words, int rows, int columns, int size)
    {
        entries.add(new long[] { address, words, rows, columns, size });
        return entries.size() - 1;
    }

    /**
     * The entries, {@link #ENTRY_SIZE} bytes each: address (32 bits), key words (16),
     * rows (16), allocated rows (32), bytes (32).
     */
    byte[] build()
    {
        ByteBuffer image = BufferUtil.allocateBuffer(ENTRY_SIZE * entries.size());
        for (int i = 0; i < entries.size(); i++)
        {
            long[] e = (long[]) entries.get(i);
            image.putInt((int) e[0]);
            image.putShort((short) e[1]);
            image.putShort((short) e[2]);
            image.putInt((int) e[3]);
            image.putInt((int) e[4]);
        }
        return image.array();
    }
}
