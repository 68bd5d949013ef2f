package pairs;

import fix.dictionary.DictionaryView;
import fix.dictionary.FixVersion;
import fix.dictionary.MessageDef;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The configuration of a FIX session, read from a file: its FIX version, the
 * dictionary of that version, the header fields with their values and the
 * components of the messages.
 */
public class Config {

    private final File source;
    private final FixVersion version;
    private final DictionaryView dictionary;
    private final PairMap fields = new PairMap();
    private final Map<String, MessageDef> components = new HashMap<>();

    public Config(File source, FixVersion version, DictionaryView dictionary) {
        this.source = source;
        this.version = version;
        this.dictionary = dictionary;
    }

    /** The file the configuration was read from. */
    public File getSource() {
        return source;
    }

    public FixVersion getVersion() {
        return version;
    }

    public FixVersion fixVersion() {
        return version;
    }

    /** The header fields with their values. */
    public PairMap fields() {
        return fields;
    }

    /** The header fields with their values. */
    public PairMap getFields() {
        return fields;
    }

    public void addField(Pair pair) {
        fields.put(pair);
    }

    /** Returns the message of the given name, or null if the dictionary has none. */
    public MessageDef getMessage(String name) {
        return dictionary.getMessageByName(name);
    }

    public void addComponent(String name, MessageDef component) {
        components.put(name, component);
    }

    /** Returns the component of the given name, or null if there is none. */
    public MessageDef getComponent(String name) {
        return components.get(name);
    }
}
