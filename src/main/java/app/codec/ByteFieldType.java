package app.codec;

import java.nio.ByteBuffer;

public class ByteFieldType extends AbstractFieldType
{
    public ByteFieldType(FieldType fieldType, String name) {
        super(fieldType, name);
    }

    public ByteFieldType(int offset, String name) {
        super(offset, name);
    }

    /**
     * Reads at the absolute offset, so the buffer's position is neither used nor moved.
     */
    public Byte readByte(ByteBuffer byteBuffer) {
        return byteBuffer.get(this.getOffset());
    }

    public int getWidth() {
        return Byte.BYTES;
    }

    /**
     * Narrowed to 8 bits; an Integer of 300 is stored as 44.
     */
    public void writeByte(ByteBuffer byteBuffer, Number value) {
        byteBuffer.put(this.getOffset(), value.byteValue());
    }

    @Override
    public Number read(ByteBuffer byteBuffer) {
        return this.readByte(byteBuffer);
    }
}
