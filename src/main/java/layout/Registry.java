package layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The templates known by name and by tag (their template id), in the order
 * they were added.
 */
public class Registry implements Layout {

    private final List<FieldInfo> templates = new ArrayList<>();

    /**
     * Adds a template.
     *
     * @throws IllegalArgumentException if a template of that name exists already
     */
    public void add(FieldInfo template) {
        for (FieldInfo t : templates) {
            if (t.getName().equals(template.getName()))
                throw new IllegalArgumentException("duplicate template " + template.getName());
        }
        templates.add(template);
    }

    @Override
    public List<FieldInfo> getFields() {
        return Collections.unmodifiableList(templates);
    }

    @Override
    public FieldInfo getFieldByName(String name) throws FieldLookupException {
        for (FieldInfo t : templates) {
            if (t.getName().equals(name))
                return t;
        }
        throw new FieldLookupException(name);
    }

    @Override
    public FieldInfo getFieldByTag(int tag) throws FieldLookupException {
        for (FieldInfo t : templates) {
            if (t.getTag() != null && t.getTag() == tag)
                return t;
        }
        throw new FieldLookupException(String.valueOf(tag));
    }

    @Override
    public boolean isRepeating() {
        return false;
    }

    @Override
    public Iterator<FieldSpec> iterator() {
        return Collections.<FieldSpec>unmodifiableList(templates).iterator();
    }

    /** Templates are never absent. */
    @Override
    public boolean isOptional() {
        return false;
    }

    /** The registry is identified by itself. */
    @Override
    public Object getKey() {
        return this;
    }
}
