package layout;

import org.openfast.template.MessageTemplate;

/**
 * A FAST message template: its fields, tagged with the template id. It is the
 * scope the fields of an input are resolved in.
 */
public class Template extends FieldGroup implements FieldScope {

    public Template(MessageTemplate template, int index, Layout owner) {
        super(template, template.getTemplateFields(), index, owner);
    }

    /** The template id. */
    @Override
    public int getNumber() {
        return getTag();
    }

    @Override
    public String getVariant() {
        return getName();
    }

    @Override
    public Object getPath() {
        return getName();
    }
}
