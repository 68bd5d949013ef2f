/*
 * Services offered to handlers: namespace lookup by prefix, current location, problem reporting
 * and prefix resolution returning an int.
 */
package xmlio.handler;

import org.codehaus.stax2.validation.XMLValidationProblem;

import javax.xml.stream.Location;

public interface ReportingContext {

    String getNamespaceURI(String prefix);

    Location getLocation();

    void report(XMLValidationProblem problem);

    int resolvePrefix(String prefix, String namespace, String localName, String value);

}
