package app.codec;

/**
 * Base for fields at a fixed byte offset; the offset is fixed at construction and never changes.
 */
public abstract class AbstractFieldType implements FieldType
{
    private final String name;
    private final int offset;

    /**
     * Places this field right after fieldType: offset 4 with width 2 puts this one at 6.
     */
    protected AbstractFieldType(FieldType fieldType, String name) {
        this.offset = fieldType.getOffset() + fieldType.getWidth();
        this.name = name;
    }

    protected AbstractFieldType(int offset, String name) {
        this.offset = offset;
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int getOffset() {
        return this.offset;
    }
}
