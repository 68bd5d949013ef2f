/*
 * StAX exception that keeps the source's system identifier alongside the message and location.
 */
package xmlio;

import javax.xml.stream.Location;
import javax.xml.stream.XMLStreamException;

public class XmlReaderException extends XMLStreamException {

    protected String systemId;

    public XmlReaderException(String systemId, String message, Location location) {
        super(message, location);
        this.systemId = systemId;
    }
}
