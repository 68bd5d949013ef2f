package app.codec;

/**
 * The 16-byte reply of StreamBox to an upload: a status word and a time stamp.
 */
public class EncodedPair
{
    /** Status; a status whose low nibble is 4 (FATAL) tells that the configuration was refused. */
    public final long first;

    /** Time of the reply, in nanoseconds. */
    public final long second;

    public EncodedPair(long first, long second)
    {
        this.first = first;
        this.second = second;
    }

    @Override
    public String toString()
    {
        return String.format("status %016x, time %d", first, second);
    }
}
