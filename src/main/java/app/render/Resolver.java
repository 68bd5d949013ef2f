/*
 * Resolves names to typed loop values using a field layout. The public resolve first looks the
 * name up in the value source, and on a miss builds it from the registry layout. The layout-driven
 * resolve gives a scalar field a type from the template source, and a repeated field the type of a
 * nested ResolvingNode, wrapped in a sequence type for sequences. Results are returned as column
 * accesses on the value source.
 */
package app.render;

import app.workflow.DuplicateChildException;
import app.workflow.ExpressionHolder;
import app.workflow.FieldReferenceException;
import app.workflow.LoopValue;
import app.workflow.ValueSource;
import app.workflow.WorkflowRuntimeException;
import expr.BaseExpr2;
import expr.ColumnAccess;
import expr.SymbolTable;
import expr.VariableRef;
import layout.FieldInfo;
import layout.FieldLookupException;
import layout.Layout;
import layout.Registry;
import layout.ScalarFieldInfo;
import lookup.TypeResolver;
import memory.TemplateSource;
import types.CollectionType;
import types.DataType;
import types.StringType;

final class Resolver implements TypeResolver {

    private final ValueSource factory;
    private final Registry registry;
    private final TemplateSource context;

    Resolver(ValueSource holder, Registry registry1,
            TemplateSource context1) {
        factory = holder;
        registry = registry1;
        context = context1;
    }

    final LoopValue resolve(ExpressionHolder holder, Layout layout,
            String name) {
        FieldInfo node;
        try {
            node = layout.lookup(name);
        }
        catch (FieldLookupException ex) {
            // A layout miss becomes a FieldReferenceException naming the holder and the field,
            // which callers catch to fall back or to report.
            throw new FieldReferenceException(holder.toString(), name);
        }
        final DataType type;
        // Scalar fields map to a primitive type. Repeated fields get a structured type whose
        // members the ResolvingNode resolves when they are first looked up.
        if (!node.isRepeated()) {
            type = formatterFor((ScalarFieldInfo) node);
        }
        else {
            SymbolTable signature = new ResolvingNode(this, node);
            // Sequences wrap the structure's type in the sequence collection type with 0 as its
            // second argument; other repeated fields use the structure's type directly.
            type = node.isSequence() 
                 ? CollectionType.SEQUENCE_TYPE.create(signature.getType(), 0)
                 : signature.getType();
        }
        try {
            LoopValue part = holder.create(name, type);
            // When the new value is not first in the holder, the layout is searched backward from
            // the field's position. holder.replace is called with the new value and the first
            // earlier field the holder can find. Example: for layout index 3, indices 2, 1 and 0
            // are tried in turn; if none is found, nothing is replaced.
            if (part.getIndex() > 0) {
                // Need to do a scoped lookup since variables belong to siblings.
                assert
                    node.getIndex() > 0; // cannot be first in layout
                for (int i = node.getIndex() - 1; i >= 0; --i) {
                    FieldInfo node2 = layout.getFields().get(i);
                    try {
                        holder.replace(part, holder.lookup2(node2.getName()));
                        break;
                    }
                    catch (FieldReferenceException ignore) {}
                }
            }
            return part;
        }
        catch (DuplicateChildException defect) {
            // A duplicate breaks an internal rule and is rethrown as an Error or AssertionError,
            // so handlers that catch Exception do not absorb it.
            throw assertionsOff ? new Error(defect)
                           : new AssertionError(defect);
        }
    }

    /**
     * Integer widths collapse into one signed and one unsigned type. Any other kind fails the
     * assertion, or returns null when assertions are off.
     */
    private DataType formatterFor(ScalarFieldInfo node) {
        switch (node.getType().getKind()) {
            case ASCII_STRING:
            case UNICODE_STRING: {
                return StringType.defaultLength();
            }
            case DECIMAL: {
                return context.getDecimalType();
            }
            case INT32:
            case INT64: {
                return context.intType();
            }
            case UINT32:
            case UINT64: {
                return context.uintType();
            }
            default: {
                assert
                    false : node.getType();
                return null;
            }
        }
    }

    @Override
    public BaseExpr2 resolve(String name) throws WorkflowRuntimeException {
        // Look up local symbol table first, then the registry. 
        LoopValue variable;
        // A name already in the value source wins. Only a miss builds it from the registry, which
        // creates it in that same source through holder.create.
        try {
            variable = factory.lookup2(name);
        }
        catch (FieldReferenceException ignore) {
            try {
                variable = resolve(factory, registry, name);
            }
            catch (FieldReferenceException ex) {
                // A name found in neither place surfaces as a WorkflowRuntimeException carrying
                // the name.
                throw new WorkflowRuntimeException(name);
            }
        }
        assert
            variable != null;
        // The access is built on a reference to the value source, with the resolved value as the
        // column.
        return new ColumnAccess(new VariableRef(factory, true), variable);
    }

    /**
     * Reads the assertion setting of SchemaParser rather than of this class to choose the error
     * type thrown for duplicates.
     */
    private static final boolean assertionsOff = !SchemaParser.class.desiredAssertionStatus();
}
