package codec;

import layout.FieldInfo;
import layout.FieldLookupException;
import layout.Layout;
import layout.Registry;

/**
 * The template set of a FAST session: its templates, by name.
 */
public class Codec extends Registry {

    /** Returns the template of the given name, or null if there is none. */
    public Layout getTemplate(String name) {
        try {
            FieldInfo template = getFieldByName(name);
            return template instanceof Layout ? (Layout) template : null;
        } catch (FieldLookupException e) {
            return null;
        }
    }
}
