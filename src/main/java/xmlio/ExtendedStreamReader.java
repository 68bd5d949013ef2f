/*
 * StAX stream reader interface that adds no methods of its own.
 */
package xmlio;

import javax.xml.stream.XMLStreamReader;

public interface ExtendedStreamReader extends XMLStreamReader {
}
