/*
 * Creates a ContentFilter bound to the given reporting context.
 */
package xmlio.handler;

public interface HandlerFactory {

    ContentFilter createHandler(xmlio.handler.ReportingContext reporter);
}
