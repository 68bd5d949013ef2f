package app.codec;

import codec.BufferUtil;

import java.nio.ByteBuffer;

/**
 * The record of a stream: its id, the streams it is linked to, its tuple sizes, flags,
 * socket and the address of its ALU microcode, in the layout of {@link TupleFields}.
 */
public class TupleRecord implements DeltaRow
{
    /** The stream flag bits. */
    static final long TYPE_MASK = 0x1fL;

    private final int id;
    private final String name;
    private final boolean zeroWidth;
    private final ByteBuffer buffer = BufferUtil.allocateBuffer(TupleFields.SIZE);

    /** The entry record. */
    public TupleRecord(int id)
    {
        this(id, null, Boolean.FALSE);
    }

    /**
     * @param zeroWidth whether the stream has no output tuple of its own (null: not a stream)
     */
    public TupleRecord(int id, String name, Boolean zeroWidth)
    {
        this.id = id;
        this.name = name;
        this.zeroWidth = zeroWidth != null && zeroWidth.booleanValue();
        TupleFields.ID.writeShort(buffer, Integer.valueOf(id & 0xffff));
    }

    @Override
    public void attach(Table target)
    {
        setTargetId(target.getLength());
    }

    @Override
    public ByteBuffer getBuffer()
    {
        return buffer;
    }

    @Override
    public byte readByte(int idx)
    {
        return buffer.get(idx);
    }

    @Override
    public FieldType[] getFields()
    {
        return TupleFields.ALL;
    }

    /** The stream flags. */
    @Override
    public int getPadding()
    {
        return (int) (TupleFields.FLAGS.readByte(buffer) & TYPE_MASK);
    }

    /** Id of the next sibling stream. */
    @Override
    public int getHeight()
    {
        return getNextSiblingId();
    }

    /** Address of the ALU microcode of register set {@code position}. */
    @Override
    public int getAdvance(int position)
    {
        return buffer.getShort(TupleFields.ALU.getOffset() + 2 * position) & 0xffff;
    }

    @Override
    public String getName()
    {
        return name;
    }

    /** The stream id. */
    @Override
    public int getLength()
    {
        return id;
    }

    /** Bytes of the record. */
    @Override
    public int getCount()
    {
        return TupleFields.SIZE;
    }

    /** Id of the stream this one is linked to. */
    @Override
    public int getIndex()
    {
        return readShort(TupleFields.TARGET);
    }

    public void setTargetId(int index)
    {
        writeShort(TupleFields.TARGET, index);
    }

    public int getNextSiblingId()
    {
        return readShort(TupleFields.NEXT_SIBLING);
    }

    /** Id of the next sibling stream; the record of a union has none of its own (0). */
    @Override
    public int getNextId()
    {
        return getNextSiblingId();
    }

    public void setNextSiblingId(int index)
    {
        writeShort(TupleFields.NEXT_SIBLING, index);
    }

    public int getNextCaseId()
    {
        return readShort(TupleFields.NEXT_CASE);
    }

    public void setNextCaseId(int index)
    {
        writeShort(TupleFields.NEXT_CASE, index);
    }

    public void setPassThroughId(int index)
    {
        writeShort(TupleFields.PASS_THROUGH, index);
    }

    public void setSocketId(int socket)
    {
        writeShort(TupleFields.SOCKET, socket);
    }

    public void setInTupleSize(int size)
    {
        TupleFields.IN_SIZE.writeByte(buffer, Integer.valueOf(size));
    }

    public int getOutTupleSize()
    {
        return zeroWidth ? 0 : TupleFields.OUT_SIZE.readByte(buffer) & 0xff;
    }

    public void setOutTupleSize(int size)
    {
        TupleFields.OUT_SIZE.writeByte(buffer, Integer.valueOf(size));
    }

    public void setFixTemplate(int slot)
    {
        TupleFields.FIX_TEMPLATE.writeByte(buffer, Integer.valueOf(slot));
    }

    /** Sets the address of the ALU microcode of register set {@code set}. */
    public void setAluMicrocode(int set, int address)
    {
        buffer.putShort(TupleFields.ALU.getOffset() + 2 * set, (short) address);
    }

    public void enableFlag(int flag)
    {
        assert (1L << flag & TYPE_MASK) != 0;
        byte flags = TupleFields.FLAGS.readByte(buffer);
        TupleFields.FLAGS.writeByte(buffer, Integer.valueOf(flags | 1 << flag));
    }

    private int readShort(ShortFieldType field)
    {
        return field.readShort(buffer) & 0xffff;
    }

    private void writeShort(ShortFieldType field, int value)
    {
        field.writeShort(buffer, Integer.valueOf(value));
    }

    @Override
    public String toString()
    {
        return MessageDumper.describe(this);
    }
}
