package layout;

import org.openfast.template.ComposedScalar;
import org.openfast.template.Field;
import org.openfast.template.Group;
import org.openfast.template.Scalar;
import org.openfast.template.Sequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The fields of a FAST template, of a group, or of the elements of a sequence.
 */
public class FieldGroup extends AbstractField implements Layout {

    private final List<FieldInfo> fields = new ArrayList<>();

    FieldGroup(Field field, Field[] members, int index, Layout owner) {
        super(field, index, owner);
        for (Field member : members)
            fields.add(create(member, fields.size(), this));
    }

    private static FieldInfo create(Field field, int index, Layout owner) {
        if (field instanceof Scalar)
            return new ScalarField(field, ((Scalar) field).getType(), new Scalar[] { (Scalar) field }, index, owner);
        if (field instanceof ComposedScalar)
            return new ScalarField(field, ((ComposedScalar) field).getType(), ((ComposedScalar) field).getFields(), index, owner);
        if (field instanceof Sequence)
            return new SequenceField((Sequence) field, index, owner);
        if (field instanceof Group)
            return new FieldGroup(field, ((Group) field).getFields(), index, owner);
        throw new IllegalArgumentException("dynamic template references are not supported (in " + owner + ")");
    }

    @Override
    public boolean isComposite() {
        return true;
    }

    /** A group is not repeated in a sequence. */
    @Override
    public boolean isRepeating() {
        return false;
    }

    /** Composite: its fields are decoded under a presence map of their own. */
    @Override
    public boolean isRepeated() {
        return true;
    }

    @Override
    public boolean isSequence() {
        return false;
    }

    @Override
    public List<FieldInfo> getFields() {
        return Collections.unmodifiableList(fields);
    }

    @Override
    public FieldInfo getFieldByName(String name) throws FieldLookupException {
        for (FieldInfo f : fields) {
            if (f.getName().equals(name))
                return f;
        }
        throw new FieldLookupException(name);
    }

    @Override
    public FieldInfo getFieldByTag(int tag) throws FieldLookupException {
        for (FieldInfo f : fields) {
            if (f.getTag() != null && f.getTag() == tag)
                return f;
        }
        throw new FieldLookupException(String.valueOf(tag));
    }

    @Override
    public Iterator<FieldSpec> iterator() {
        return Collections.<FieldSpec>unmodifiableList(fields).iterator();
    }
}
