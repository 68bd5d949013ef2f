package layout;

import org.openfast.template.Scalar;
import org.openfast.template.Sequence;

/**
 * A sequence of a FAST template: its length, then its fields repeated that
 * many times.
 */
public class SequenceField extends FieldGroup implements RepeatingField {

    private final ScalarFieldInfo length;

    SequenceField(Sequence sequence, int index, Layout owner) {
        super(sequence, sequence.getGroup().getFields(), index, owner);
        // the length is decoded at the place of the sequence, in the enclosing fields
        Scalar field = sequence.getLength();
        length = new ScalarField(field, field.getType(), new Scalar[] { field }, index, owner);
    }

    @Override
    public boolean isRepeating() {
        return true;
    }

    @Override
    public boolean isSequence() {
        return true;
    }

    @Override
    public ScalarFieldInfo getCountField() {
        return length;
    }
}
