package pairs;

import fix.dictionary.FieldDef;
import settings.FieldEntry;

/**
 * A field of a FIX dictionary with the value configured for it.
 */
public class Pair implements FieldEntry {

    private final FieldDef field;
    private final Object value;

    public Pair(FieldDef field, Object value) {
        this.field = field;
        this.value = value;
    }

    public FieldDef field() {
        return field;
    }

    public Object value() {
        return value;
    }

    public String name() {
        return field.name();
    }

    @Override
    public Key getKey() {
        return field::name;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return field.name() + "=" + value;
    }
}
