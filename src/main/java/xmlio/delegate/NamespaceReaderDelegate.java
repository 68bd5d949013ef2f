/*
 * StAX reader delegate that passes standard calls through StreamReaderDelegate and passes the
 * extended calls for reader state and namespace snapshot to the same wrapped reader.
 */
package xmlio.delegate;

import xmlstream.ExtendedReader;
import xmlstream.ReaderState;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.util.StreamReaderDelegate;

/**
 * Stream reader delegate that also forwards the extended reader calls to the wrapped reader.
 */
public class NamespaceReaderDelegate extends StreamReaderDelegate implements ExtendedReader {

    protected ExtendedReader wrapped;

    public NamespaceReaderDelegate(ExtendedReader wrapped) {
        super(wrapped);
        this.wrapped = wrapped;
    }

    @Override
    public void setParent(XMLStreamReader reader) {
        super.setParent(reader);
        // Keeps the extended reference in step with the new parent; a parent that is not an
        // ExtendedReader fails here with ClassCastException.
        this.wrapped = (ExtendedReader)reader;
    }

    @Override
    public ReaderState getReaderState() {
        return wrapped.getReaderState();
    }

    @Override
    public NamespaceContext getNamespaceSnapshot() {
        return wrapped.getNamespaceSnapshot();
    }

}
