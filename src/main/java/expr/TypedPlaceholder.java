package expr;

import java.util.Collections;
import types.DataType;

/** A declaration of a name for a type. The name is entered into the scope when it is parsed, so the
 * declaration itself does nothing.
 */
public class TypedPlaceholder extends NoOpNode {
    private final String typeName;

    public TypedPlaceholder(String typeName, DataType type) {
        super(type, Collections.emptyList());
        this.typeName = typeName;
    }
}
