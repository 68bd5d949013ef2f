package app.codec;

import app.workflow.CallFrame;
import app.workflow.ExtendedNode;
import java.util.Collection;

class TableBinder extends AbstractTuple
{
    private final ExtendedNode source;
    private final StorageAnalyzer sink;
    private Table table;

    public TableBinder(ExtendedNode source, StorageAnalyzer sink) {
        super(source.getName());
        this.source = source;
        assert sink != null;
        this.sink = sink;
    }

    @Override
    public void attach(Table table) {
        // Binds once; a second attach trips the assert.
        assert this.table == null;

        this.table = table;

        // Table is set first, so each frame name is written with the template's length, not 0.
        for (CallFrame frame : (Collection<CallFrame>)this.source.getFrames()) {
            this.sink.write(frame.name(), this.getIndex());
        }
    }

    @Override
    public int getIndex() {
        // Returns 0 until attach is called.
        return this.table == null ? 0 : this.table.getLength();
    }
}
