package codec;

import layout.FieldInfo;
import layout.FieldLookupException;
import layout.Layout;
import layout.Registry;
import layout.Template;
import org.openfast.template.MessageTemplate;
import org.openfast.template.loader.XMLMessageTemplateLoader;

import java.io.InputStream;

/**
 * The template set of a FAST session: its templates, by name.
 */
public class Codec extends Registry {

    /**
     * Reads the templates of a FAST 1.1 template file.
     *
     * @throws org.openfast.error.FastException if the file is not a valid template file
     * @throws IllegalArgumentException if a template holds what the decoder cannot decode
     */
    public static Codec load(InputStream in) {
        Codec codec = new Codec();
        for (MessageTemplate template : new XMLMessageTemplateLoader().load(in))
            codec.add(new Template(template, codec.getFields().size(), codec));
        return codec;
    }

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
