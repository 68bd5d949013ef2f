/*
 * An enum type over a base data type, holding constants in the order they were added. addConstant
 * rejects a repeated name and appends, and removeConstant deletes by name or throws. nextValue
 * proposes the next value from the last constant, sizes come from the base type, and the name
 * lists the constants.
 */
package types;

import app.workflow.ConfigException;

import expr.DuplicateNameException;
import expr.EnumConstant;
import expr.LongLiteral;
import expr.Value;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EnumType extends DataType {
    /**
     * Insertion order is kept, and names are unique as long as constants are added through
     * addConstant.
     */
    private final List constants;

    public EnumType(types.DataType base) {
        super(TypeKind.ENUM);
        constants = new ArrayList();
        this.baseType = base;
    }

    /**
     * The duplicate check is a linear scan done before any constant is created, so a rejected name
     * leaves the list unchanged.
     */
    public EnumConstant addConstant(String name, Value value) throws DuplicateNameException {
        EnumConstant constant;

        if (hasConstant(name)) {
            throw new DuplicateNameException(name);
        }

        constant = newConstant(name, value);

        constants.add(constant);
        return constant;
    }

    /**
     * Overridable hook for building the constant object.
     */
    protected EnumConstant newConstant(String name, Value value) {
        return new EnumConstant(this, name, value);
    }

    private final types.DataType baseType;

    public types.DataType getBaseType() {
        return baseType;
    }

    /**
     * Enums have no descriptor here, unlike the numeric types, which return a zero constant.
     */
    public Value getValueDescriptor() {
        return null;
    }

    public String getName() {
        final StringBuilder b;
        final Iterator i;

        b = new StringBuilder(100);

        b.append(getKind().getName());

        // Constants A and B give "enum { A, B }"; with no constants the result is "enum{ }".
        if (!constants.isEmpty()) {
            b.append(" { ");
            i = constants.iterator();
            b.append(((EnumConstant) i.next()).describe());
            while (i.hasNext()) {
                b.append(", ");
                b.append(((EnumConstant) i.next()).describe());
            }
            b.append(" }");
        } else {
            b.append("{ }");
        }

        return b.toString();
    }

    public int getSize() {
        // Replaces the per-kind table, which has no ENUM case and would throw.
        return baseType.getSize();
    }

    public Value nextValue() {
        if (constants.isEmpty()) {
            // An empty enum starts at 0 of the base type; otherwise the value is the last-added
            // remaining constant's longValue plus one, e.g. 4 gives 5, whatever the largest value
            // is.
            return LongLiteral.ofType(0L, baseType);
        } else {
            EnumConstant constant = (EnumConstant)constants.get(constants.size() - 1);
            return LongLiteral
                .ofType(constant.longValue() + 1L, baseType);
        }
    }

    public int getSizeIn(TypeContext tc, boolean aligned) {
        // The base type is always asked with aligned set to true, whatever was passed in.
        return baseType.getSizeIn(tc, true);
    }

    public boolean hasConstant(String name) {
        final Iterator i = constants.iterator();
        EnumConstant constant;

        while (i.hasNext()) {
            constant = (EnumConstant) i.next();
            // Called on the argument, so the name must be non-null.
            if (name.equals(constant.name())) {
                return true;
            }
        }
        return false;
    }

    public EnumConstant removeConstant(String name) throws ConfigException {
        EnumConstant constant;

        // Only the first match is removed, and its constant is returned; when there is no match,
        // the name goes into a ConfigException.
        for (int i = 0; i < constants.size(); i++) {
            constant = (EnumConstant)constants.get(i);
            if (name.equals(constant.name())) {
                constants.remove(i);
                return constant;
            }
        }

        throw new ConfigException(name);
    }
}
