package app.codec;

import java.nio.ByteBuffer;

/**
 * Has a length and a name but no data; readByte and getCount assert.
 */
class PlaceholderTable extends Cursor implements Table
{
    private final int length;
    private final String name;

    public PlaceholderTable(int length, String spec) {
        this.length = length;
        this.name = spec;
    }

    @Override
    public void attach(Table template) {
        // Attaches only once: index has to still be -1, and then becomes the template's length.
        assert super.index == -1;
        super.index = template.getLength();
    }

    @Override
    public ByteBuffer getBuffer() {
        return null;
    }

    @Override
    public byte readByte(int idx) {
        assert false;

        return 0;
    }

    @Override
    public FieldType[] getFields() {
        return NO_FIELDS;
    }

    @Override
    public int getPadding() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getAdvance(int position) {
        return 0;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int getLength() {
        return this.length;
    }

    @Override
    public int getCount() {
        assert false;

        return 0;
    }
}
