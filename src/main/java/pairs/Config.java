package pairs;

import fix.dictionary.DictionaryView;
import fix.dictionary.FixVersion;
import fix.dictionary.MessageDef;

import java.io.File;

/**
 * The configuration of a FIX session, read from a file: its FIX version, the
 * dictionary of that version and the header fields with their values.
 */
public class Config {

    private final File source;
    private final FixVersion version;
    private final DictionaryView dictionary;
    private final PairMap fields = new PairMap();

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

    /**
     * Returns the component of the given name: always null, as the dictionary
     * files give components no name (only an id, by which DictionaryXmlParser
     * expands the componentRefs of messages) and no MsgType to send them under.
     */
    public MessageDef getComponent(String name) {
        return null;
    }
}
