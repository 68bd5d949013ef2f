package expr;

import java.util.Map;
import java.util.Set;

/** A tuple initializer: an expression for each named member of a tuple.
 */
public interface ScopedNode extends Expression {
    /** The members of the tuple. */
    SymbolTable getTable();

    /** The expression of the member of the given name, or null if the member is not set. */
    Expression resolve(String name);

    /** The member names and their expressions. */
    Set<Map.Entry<String, Expression>> getEntries();
}
