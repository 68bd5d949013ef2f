/*
 * Finds a collection or a DataType by name, for Environment.getSymbol.
 */
package alloc;

import types.DataType;

import java.util.Collection;

public interface Lookup {
    Collection findCollection(String name);

    DataType findKind(String name);
}
