package types;

import app.workflow.DuplicateChildException;
import expr.NameResolver;
import expr.SymbolTable;
import expr.Value;

/**
 * A tuple: named members of given types, held in a symbol table.
 */
public class TupleType extends DataType implements ValueHolder {
    private final SymbolTable members;

    /** Creates a tuple without members; {@link #field} adds them. */
    public TupleType() {
        this(new NameResolver());
    }

    public TupleType(SymbolTable members) {
        super(TypeKind.TUPLE);
        this.members = members;
    }

    /**
     * Creates a tuple from pairs of member name and type.
     */
    public TupleType(Object... namesAndTypes) {
        this();
        try {
            for (int i = 0; i < namesAndTypes.length; i += 2) {
                field((String) namesAndTypes[i], (DataType) namesAndTypes[i + 1]);
            }
        } catch (DuplicateChildException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Adds a member.
     *
     * @throws DuplicateChildException if the tuple has a member of that name
     */
    public void field(String name, DataType type) throws DuplicateChildException {
        if (members.contains(name)) {
            throw new DuplicateChildException(name);
        }
        ((NameResolver) members).declare(name, type);
    }

    public SymbolTable getMembers() {
        return members;
    }

    public SymbolTable getSymbolTable() {
        return members;
    }

    public Value getValueDescriptor() {
        return null;
    }

    public int getSizeIn(TypeContext tc, boolean aligned) {
        return tc.sizeOf(members, aligned);
    }

    public boolean equals(Object obj) {
        return obj == this || obj instanceof TupleType && members.equals(((TupleType) obj).members);
    }

    public int hashCode() {
        return members.hashCode();
    }
}
