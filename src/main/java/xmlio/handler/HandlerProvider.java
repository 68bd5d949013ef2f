/*
 * HandlerFactory subtype that adds no methods.
 */
package xmlio.handler;

public interface HandlerProvider extends HandlerFactory {

}
