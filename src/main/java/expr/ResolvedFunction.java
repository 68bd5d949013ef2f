/*
 * Pairs a name with an expression node. Two functions are equal when another Visitable has the
 * same name and an equal node, and the hash combines both. Visiting replaces the held expression
 * with the visitor's result without calling enter or leave.
 */
package expr;

class ResolvedFunction implements Visitable {
    private final String name;
    private Expression expr;

    ResolvedFunction(String name, Expression expr) {
        this.name = name;
        this.expr = expr;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Visitable))
            return false;
        if (obj == this)
            return true;
        final Visitable e = (Visitable) obj;
        // The comparison works against any Visitable, not only ResolvedFunction; name and expr
        // must be non-null here and in hashCode.
        return name.equals(e.getName()) && expr.equals(e.getNode());
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Expression getNode() {
        return this.expr;
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + expr.hashCode();
    }

    @Override
    public void accept(Visitor visitor, Object arg) {
        // The expression is swapped for whatever the visitor returns, which is why expr is not
        // final.
        this.expr = visitor.visit(expr, arg);
    }

}
