package app.codec;

import alloc.NodeList2;
import app.workflow.FlowHost;
import java.util.List;
import java.util.Map;

/**
 * Fields are set once, and the getters return the held objects themselves, not copies, so changes
 * through them are shared.
 */
public class FontData
{
    private final FlowHost directory;
    private final byte[] data;
    private final LayoutTable layout;
    private final NodeList2 metrics;
    private final StorageAnalyzer writer;
    private final List loaders;
    private final List outlines;
    private final List hints;
    private final FieldLayout settings;
    private final EncodingTables cursor;
    private final StringPool tables;
    private final IndexBuilder tags;
    private final ConnectionTable hinter;
    private final ByteColumnTable kerning;
    private final FieldLayout2 names;
    private final FontContext context;
    private final Map cache;

    /**
     * Parameters are not in field order: outlines comes before loaders, and layoutTable and
     * kerningTable fill layout and kerning. Check positions when calling.
     */
    FontData(
        FlowHost directory,
        byte[]
        data,
        List outlines,
        List loaders,
        NodeList2 metrics,
        List hints,
        ConnectionTable hinter,
        FieldLayout settings,
        EncodingTables cursor,
        StringPool tables,
        IndexBuilder tags,
        LayoutTable layoutTable,
        StorageAnalyzer writer,
        FieldLayout2 names,
        FontContext context,
        ByteColumnTable kerningTable,
        Map cache
    ){
        this.directory = directory;
        this.data = data;
        this.outlines = outlines;
        this.loaders = loaders;
        this.metrics = metrics;
        this.hints = hints;
        this.hinter = hinter;
        this.settings = settings;
        this.cursor = cursor;
        this.tables = tables;
        this.tags = tags;
        this.layout = layoutTable;
        this.writer = writer;
        this.names = names;
        this.context = context;
        this.kerning = kerningTable;
        this.cache = cache;
    }

    public LayoutTable getLayout() {
        return this.layout;
    }

    public NodeList2 getMetrics() {
        return this.metrics;
    }

    public FieldLayout getSettings() {
        return this.settings;
    }

    public EncodingTables getCursor() {
        return this.cursor;
    }

    public StringPool getTables() {
        return this.tables;
    }

    public IndexBuilder getTags() {
        return this.tags;
    }

    public ByteColumnTable getKerning() {
        return this.kerning;
    }

    /**
     * Returns the array itself, so writes to it change this font's data.
     */
    public byte[] getData() {
        return this.data;
    }

    public Map getCache() {
        return this.cache;
    }

    public FontContext getContext() {
        return this.context;
    }

    public List getLoaders() {
        return this.loaders;
    }

    public FlowHost getDirectory() {
        return this.directory;
    }

    public StorageAnalyzer getWriter() {
        return this.writer;
    }

    public FieldLayout2 getNames() {
        return this.names;
    }

    public ConnectionTable getHinter() {
        return this.hinter;
    }

    /**
     * Returned as List<Table>, so callers expect it to hold only Table elements.
     */
    public List<Table> getOutlines() {
        return this.outlines;
    }

    public List getHints() {
        return this.hints;
    }
}
