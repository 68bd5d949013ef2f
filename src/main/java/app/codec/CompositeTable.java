package app.codec;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Groups child tables and has no storage of its own, so every getter here asserts when called.
 */
public class CompositeTable extends TupleRecord
{
    private final List children;

    public CompositeTable(int length, String name, List children) {
        super(length, name, null);

        this.children = children;
    }

    @Override
    public void attach(Table template) {
        // Attaches every child to the same template, in list order; an empty list attaches
        // nothing.
        for (Table child : (List<Table>)this.children) {
            child.attach(template);
        }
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
    public void enableFlag(int flag) {
        assert false;
    }
}
