package app.workflow;

import expr.BaseExpr2;
import expr.ColumnAccess;
import expr.ConstantReference;
import expr.Expression;
import expr.NamedReference;
import expr.Symbol;
import expr.VariableRef;

import java.util.Map;

/**
 * Maps symbols belonging to the subgraph to symbols within the scope we're merging into
 */
class MappingVisitor extends DefaultValueVisitor {

    /**
     * mapping holds the subgraph's outer symbols, bindings and handlers, each keyed to the
     * expression that replaces it.
     */
    final EndNode target;
    final ContainerNode newOwner;
    final Map mapping;
    final SubgraphMerger outer;

    MappingVisitor(SubgraphMerger outer, EndNode target, ContainerNode newOwner, Map mapping) {
        this.outer = outer;
        this.target = target;
        this.newOwner = newOwner;
        this.mapping = mapping;
    }

    /**
     * Symbols owned by the subgraph become the same-named symbol of newOwner, so each must already
     * be declared there. Symbols of newOwner become their temporary when one is mapped. Everything
     * else is returned unchanged.
     */
    public BaseExpr2 mapReference(ColumnAccess w) {
        Symbol o = w.getOp();
        if (o.getOwner() == target) {
            // map inner nodes to the wrapper
            return new ColumnAccess(new VariableRef(newOwner, false), newOwner.lookup(o.getName()));
        } else if (o.getOwner() == newOwner) {
            // .. and outer variables to the temporary ersatz variables
            BaseExpr2 tmp = (BaseExpr2) mapping.get(o);
            if (tmp != null) {
                return tmp;
            }
        }
        return w;
    }


    public BaseExpr2 mapValue(ConstantReference w) {
        // The key is the handler constant itself.
        BaseExpr2 tmp = (BaseExpr2) mapping.get(w.getConstant());
        // outer properties and functions are values and need to be remapped
        if (tmp != null) {
            return tmp;
        }
        // .. otherwise, keep the reference as it is
        return w;
    }


    public BaseExpr2 mapTarget(NamedReference x) {
        // The key is the binding node.
        BaseExpr2 tmp = (BaseExpr2) mapping.get(x.getNode());
        if (tmp != null) {
            return tmp;
        }
        return x;
    }


    @Override
    public Expression visitNamed(NamedReference x) {
        return mapTarget(x);
    }

    @Override
    public Expression visitConstant(ConstantReference w) {
        return mapValue(w);
    }

    @Override
    public Expression visitColumnAccess(ColumnAccess w) {
        return mapReference(w);
    }
}
