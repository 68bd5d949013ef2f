/*
 * Abstract base for nodes whose name is set once at construction; the constructor does not check
 * for null.
 */
package expr;

public abstract class NamedNode extends AbstractSimpleNode {

    protected final String name;

    protected NamedNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
