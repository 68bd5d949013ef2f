package app.codec;

import java.nio.ByteBuffer;

public interface Table
{
    long baseTime = TupleRecord.TYPE_MASK;
    FieldType[] NO_FIELDS = new FieldType[0];

    /**
     * Binds this table to template; implementations here take template.getLength() as their index.
     */
    void attach(Table template);

    ByteBuffer getBuffer();

    byte readByte(int idx);

    FieldType[] getFields();

    int getPadding();

    int getHeight();

    int getAdvance(int position);

    String getName();

    int getLength();

    int getCount();

    int getIndex();
}
