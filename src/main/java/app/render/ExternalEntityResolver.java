/*
 * Resolves an external entity by reading the referenced file's text. It registers that text with
 * the owning XmlTemplateReader through pushScope, then returns the same text to the StAX parser as
 * a reader. I/O and URI errors are rethrown as XMLStreamException.
 */
package app.render;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.stream.XMLResolver;
import javax.xml.stream.XMLStreamException;

import app.text.CharSequenceReader;
import app.text.FileText;

class ExternalEntityResolver implements XMLResolver {

    final XmlTemplateReader parser;

    ExternalEntityResolver(final XmlTemplateReader parser)
    {
        this.parser = parser;
    }

    @Override
    public Object resolveEntity(String publicID, String systemID, String baseURI, String namespace)
    throws XMLStreamException {
        if (systemID == null)
            return null;

        parser.verifyClose();
        try {
            File file = new File(systemID);
            // A systemID that is not an existing path is resolved against baseURI, so base
            // file:/t/main.xml with inc.xml gives file:/t/inc.xml.
            if (!file.exists()) {
                var baseUri = new URI(baseURI);
                var resolvedUri = baseUri.resolve(systemID);
                file = new File(resolvedUri);
            }
            var content = FileText.readText(file);
            parser.pushScope(namespace, file.getAbsolutePath(), content);
            return new CharSequenceReader(content);
        } catch (IOException iox) {
            throw new XMLStreamException(iox);
        } catch (URISyntaxException urisx) {
            throw new XMLStreamException(urisx);
        }
    }
}
