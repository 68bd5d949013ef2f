package expr;

/**
 * A statement that carries a label, the target of {@code break} and {@code continue}.
 */
public abstract class NamedNode2 extends Statement implements Predicated {
    protected final String name;

    protected NamedNode2(String name) {
        this.name = name;
    }

    @Override
    public String getLabel() {
        return name;
    }
}
