package app.codec;

import java.nio.ByteBuffer;

/**
 * A record that has no stream record of its own and stands for the stream it is linked to.
 */
abstract class AbstractTuple implements DeltaRow
{
    private final String name;
    private int index;

    protected AbstractTuple(String name)
    {
        this.name = name;
    }

    @Override
    public void attach(Table target)
    {
        this.index = target.getLength();
    }

    @Override
    public int getIndex()
    {
        return this.index;
    }

    @Override
    public String getName()
    {
        return this.name;
    }

    @Override
    public int getLength()
    {
        return getIndex();
    }

    @Override
    public ByteBuffer getBuffer()
    {
        return null;
    }

    @Override
    public byte readByte(int idx)
    {
        return 0;
    }

    @Override
    public FieldType[] getFields()
    {
        return NO_FIELDS;
    }

    @Override
    public int getPadding()
    {
        return 0;
    }

    @Override
    public int getHeight()
    {
        return 0;
    }

    @Override
    public int getAdvance(int position)
    {
        return 0;
    }

    @Override
    public int getCount()
    {
        return 0;
    }
}
