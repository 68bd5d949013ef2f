package expr;

/** A variable backed by a symbol table that is not a flow element, e.g. a value source.
 */
public class Binding extends Variable {
    public Binding(SymbolTable symbol, boolean input) {
        super(symbol, input);
    }

    /** The symbol table that backs the variable. */
    public SymbolTable getBinding2() {
        return symbol;
    }

    @Override
    public void accept(Visitor v, Object obj) {
        v.enter(this, obj);
    }
}
