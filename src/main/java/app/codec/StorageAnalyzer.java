package app.codec;

import app.workflow.CallFrame;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import codec.BufferUtil;

/**
 * Numbers the instruments the books subscribe to (their call frames) and records the stream
 * each of them is delivered to.
 */
class StorageAnalyzer
{
    /** Numbers available; number 0 is left unused. */
    static final int CAPACITY = 128;

    private final Map indexes = new HashMap();
    private final int[] streams = new int[CAPACITY];

    /**
     * Numbers the names of the call frames.
     *
     * @return false when there are more names than numbers
     */
    boolean assign(Collection callFrames)
    {
        for (Object o : callFrames)
        {
            String name = ((CallFrame) o).name();
            if (indexes.containsKey(name))
                continue;
            if (indexes.size() + 1 >= CAPACITY)
                return false;
            indexes.put(name, Integer.valueOf(indexes.size() + 1));
        }
        return true;
    }

    /** Number of the instrument, 0 when it has none. */
    int indexOf(String name)
    {
        Integer index = (Integer) indexes.get(name);
        return index == null ? 0 : index.intValue();
    }

    /** Records that the instrument is delivered to stream {@code stream}. */
    void write(String name, int stream)
    {
        int index = indexOf(name);
        assert index != 0 : name;
        streams[index] = stream;
    }

    /** The stream ids by instrument number, a 16-bit word each. */
    byte[] build()
    {
        ByteBuffer image = BufferUtil.allocateBuffer(2 * CAPACITY);
        for (int i = 0; i < CAPACITY; i++)
            image.putShort((short) streams[i]);
        return image.array();
    }
}
