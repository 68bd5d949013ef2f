package app.codec;

import java.nio.ByteBuffer;

/**
 * Name-only table with length -1; every getter overridden here asserts, and only attach does work.
 */
public final class StubTable extends TupleRecord
{
    public StubTable(String name) {
        super(-1, name, null);
    }

    @Override
    public void attach(Table table) {
        this.setTargetId(table.getLength());
    }

    @Override
    public ByteBuffer getBuffer() {
        assert false;

        return null;
    }

    @Override
    public FieldType[] getFields() {
        assert false;

        return NO_FIELDS;
    }

    @Override
    public int getPadding() {
        assert false;

        return 0;
    }

    @Override
    public int getHeight() {
        assert false;

        return 0;
    }

    @Override
    public int getAdvance(int position) {
        assert false;

        return 0;
    }

    @Override
    public int getOutTupleSize() {
        assert false;

        return 0;
    }

    @Override
    public int getLength() {
        assert false;

        return super.getLength();
    }

    @Override
    public void enableFlag(int flag) {
        assert false;
    }

    @Override
    public void setTargetId(int index) {
        // Can be attached once: index has to still be 0, and the new index nonzero.
        assert super.getIndex() == 0 && index != 0;

        super.setTargetId(index);
    }
}
