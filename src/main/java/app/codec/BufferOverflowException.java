package app.codec;

/**
 * Thrown when the TCP buffers of the sessions need more memory than StreamBox has.
 */
class BufferOverflowException extends Exception
{
    private final int size;

    BufferOverflowException(int size, int limit)
    {
        super("TCP buffers need " + size + " bytes, " + limit + " available");
        this.size = size;
    }

    /** Bytes the buffers need. */
    int getSize()
    {
        return size;
    }
}
