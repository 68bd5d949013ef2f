package app.codec;

import java.nio.ByteBuffer;

/**
 * A field at a fixed byte offset; the next field starts at getOffset() + getWidth().
 */
public interface FieldType
{
    Number read(ByteBuffer buffer);

    String getName();

    int getOffset();

    int getWidth();
}
