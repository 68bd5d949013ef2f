package app.codec;

/**
 * A timer: its delay, its period and the stream it fires.
 */
abstract class Cursor implements DeltaRow
{
    /** Id of the stream the timer fires, -1 until linked. */
    int index = -1;

    private long start;
    private long end;

    @Override
    public int getIndex()
    {
        return index;
    }

    long getStart()
    {
        return start;
    }

    void setStart(long delay)
    {
        this.start = delay;
    }

    long getEnd()
    {
        return end;
    }

    void setEnd(long period)
    {
        this.end = period;
    }
}
