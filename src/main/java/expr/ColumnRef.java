/*
 * A named reference whose equality and hash depend only on the name, so two references with the
 * same name but different types are equal.
 */
package expr;

import app.workflow.ValueVisitor;
import types.DataType;

/** A reference by name. */
public class ColumnRef extends BaseExpr2 {
    private final String name;

    /** Creates a reference typed as {@link DataType#OBJECT_TYPE}. */
    public ColumnRef(String name) {
        // The one-argument form uses DataType.UNDEFINED_TYPE.
        this(name, DataType.UNDEFINED_TYPE);
    }

    public ColumnRef(String name, DataType type) {
        super(type);
        this.name = name;
    }

    public final ColumnRef substitute11(ValueVisitor subst) {
        // Substitution never replaces a reference; substitute6 and substitute both return this
        // same node.
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        else if (!(o instanceof ColumnRef))
            return false;
        ColumnRef other = (ColumnRef) o;
        return name.equals(other.name);
    }

    @Override
    public final Value evaluate(Evaluator evaluator) throws ParseErrorException {
        // A reference cannot be evaluated directly; this always throws.
        throw new ParseErrorException();
    }

    public String getName2() {
        return name;
    }

    @Override
    public final Category getName() {
        return Category.VARIABLE;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public final boolean isConstant() {
        return false;
    }

    @Override
    public boolean isNullable() {
        return false;
    }

    @Override
    public void accept(Visitor visitor, Object context) {
        // Only enter is called, since there are no children to visit.
        visitor.enter(this, context);
    }

    @Override
    public Expression substitute6(ValueVisitor subst) {
        return substitute11(subst);
    }

    @Override
    public Node2 substitute(ValueVisitor subst) {
        return substitute11(subst);
    }
}
