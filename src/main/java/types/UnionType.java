package types;

import app.workflow.TypedException;
import expr.DuplicateMemberException;
import expr.OverloadedRef;
import expr.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * A union: members of different types sharing one storage.
 */
public class UnionType extends DataType {
    /** [UnionField] */
    private final List members = new ArrayList();

    public UnionType() {
        super(TypeKind.UNION);
    }

    /**
     * Adds a member.
     *
     * @throws DuplicateMemberException if the union has a member of that name
     */
    public UnionField addMember(String name, DataType type) throws DuplicateMemberException {
        for (Object o : members) {
            if (((UnionField) o).name().equals(name)) {
                throw new DuplicateMemberException(name);
            }
        }
        UnionField member = new UnionField(name, type);
        members.add(member);
        return member;
    }

    /**
     * Returns the member of the given name.
     *
     * @throws TypedException if the union has no such member
     */
    public UnionField findMember(String name) throws TypedException {
        for (Object o : members) {
            if (((UnionField) o).name().equals(name)) {
                return (UnionField) o;
            }
        }
        throw new TypedException(this, name);
    }

    public List getMembers() {
        return members;
    }

    /** A union's value stands unresolved until a member is chosen: the largest one, by default. */
    public Value getValueDescriptor() {
        return new OverloadedRef(this);
    }

    /** The storage of a union is that of its largest member. */
    public int getSizeIn(TypeContext tc, boolean aligned) {
        int size = 0;

        for (Object o : members) {
            size = Math.max(size, ((UnionField) o).getType().getSizeIn(tc, aligned));
        }
        return size;
    }

    public String getName() {
        return "union" + members;
    }
}
