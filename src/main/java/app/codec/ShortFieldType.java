package app.codec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import codec.BufferUtil;

public class ShortFieldType extends AbstractFieldType
{
    public ShortFieldType(FieldType fieldType, String name) {
        super(fieldType, name);
    }

    public Short readShort(ByteBuffer byteBuffer) {
        return byteBuffer.getShort(this.getOffset());
    }

    public int getAlignedOffset() {
        // Byte holding the high-order 8 bits: offset + 1 in little-endian order, the offset itself
        // in big-endian.
        return BufferUtil.byteOrder == ByteOrder.LITTLE_ENDIAN ? this.getOffset() + 1 : this.getOffset();
    }

    @Override
    public int getWidth() {
        return Short.BYTES;
    }

    public void writeShort(ByteBuffer byteBuffer, Number value) {
        // Writes at the absolute offset; narrowed to 16 bits, so 70000 is stored as 4464.
        byteBuffer.putShort(this.getOffset(), value.shortValue());
    }

    @Override
    public Number read(ByteBuffer byteBuffer) {
        return this.readShort(byteBuffer);
    }
}
