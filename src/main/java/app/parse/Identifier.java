/*
 * Unexpected-token exception for an identifier, keeping its name alongside the span given to the
 * superclass.
 */
package app.parse;

public class Identifier extends UnexpectedTokenException {

    private final String name;

    public Identifier (String name, Span source) {
        super(source);
        this.name = name;
    }

    public String getName () {
        return name;
    }

}
