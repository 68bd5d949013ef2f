/*
 * Stores each module's version string in a fixed buffer of 256 stride-sized slots and returns the
 * slot where that string begins.
 */
package app.codec;

import app.workflow.Module;
import memory.TemplateSource;
import codec.BufferUtil;

class StringPool {
    private final FontContext schema;

    /** Slot 0 is left unused. */
    private int nextOffset = 1;

    private final byte[] buffer;

    StringPool(FontContext schema) {
        this.schema = schema;
        buffer = new byte[256 * schema.getStride()];
    }

    int addString(Module module) {
        String str = module.getVersion();
        assert str != null;
        int offset = nextOffset;

        // Bytes are written rows*columns bytes into the slot, and nextOffset advances by whatever
        // schema.allocate returns for the string length plus that prefix.
        int destOffset = schema.getRows() * schema.getColumns();
        nextOffset += schema.allocate(str.length() + destOffset, false);

        byte bytes[] = str.getBytes(BufferUtil.charset);
        System.arraycopy(bytes, 0, buffer, offset * schema.getStride() + destOffset, bytes.length);
        return offset;
    }

    public byte[] getBuffer() {
        return buffer;
    }

}
