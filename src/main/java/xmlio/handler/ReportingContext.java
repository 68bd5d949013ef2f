package xmlio.handler;

import javax.xml.stream.Location;

public interface ReportingContext {

    String getNamespaceURI(String prefix);

    Location getLocation();

    void report(Annotation problem);

    int resolvePrefix(String prefix, String namespace, String localName, String value);

}
