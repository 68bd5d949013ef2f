/*
 * Declares a symbol by building it with newMember and passing it to addMember, returning
 * addMember's result.
 */
package expr;

import types.DataType;

public class NameResolver extends StructuralTuple {

    @Override
    public final Symbol declare(String name, DataType type) {
        return addMember(newMember(name, type));
    }
}
