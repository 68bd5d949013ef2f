package layout;

import org.openfast.template.Field;

/**
 * A field of a FAST template at its position in the layout that holds it.
 */
public abstract class AbstractField implements FieldInfo {

    private final Field field;
    private final int index;
    private final Layout owner;

    AbstractField(Field field, int index, Layout owner) {
        this.field = field;
        this.index = index;
        this.owner = owner;
    }

    @Override
    public String getName() {
        return field.getName();
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public Integer getTag() {
        return field.getId() == null ? null : Integer.valueOf(field.getId());
    }

    /**
     * Whether the stream may leave the field out: the presence map tells, so
     * the decoder has an instruction for either case.
     */
    @Override
    public boolean isOptional() {
        return field.usesPresenceMapBit();
    }

    @Override
    public Layout getOwner() {
        return owner;
    }

    @Override
    public boolean hasPresenceBit() {
        return field.usesPresenceMapBit();
    }

    /** The dictionary key of the field (its name unless the template gives a key); of a group, the scope of its fields. */
    public Object getKey() {
        return field.getKey();
    }

    @Override
    public String toString() {
        return getName();
    }
}
