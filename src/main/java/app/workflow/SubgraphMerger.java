package app.workflow;

import expr.ConstantReference;
import expr.ExpressionBuilder;
import expr.NamedReference;
import expr.Symbol;
import expr.TempVariable;
import expr.WrapperExpr2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Merges an embedded flow into its enclosing node, combining the symbol
 * tables of the inner and the outer execution graphs.
 */
public class SubgraphMerger {

    private final FlowHost owner;
    private final ExpressionBuilder mapper;

    public SubgraphMerger(FlowHost owner, ExpressionBuilder mapper) {
        this.owner = owner;
        this.mapper = mapper;
    }


    /**
     * Returns name + "$" + prefix. Callers pass the subgraph name second, so "count" in subgraph
     * "inner" becomes "inner$count".
     */
    private String prefixWith(String prefix, String name) {
        return name + "$" + prefix;
    }

    /**
     * An exception from createBinding or defineValue leaves node already cleared and partly
     * filled. The subgraph is replaced in the owner only at the very end.
     */
    public ContainerNode mergeInto(ContainerNode node, EndNode subgraph)
            throws RewriteException, StateException {

        // The subgraph must be a direct child of node.
        assert node.getChildren(false).contains(subgraph);


        // first, save every outer variable in a temporary variable
        Map copies = new HashMap();
        TempVariable tmpv;
        WrapperExpr2 ret = null;
        for (Iterator it = node.getSymbols().iterator(); it.hasNext(); ) {
            Symbol t = (Symbol) it.next();

            // add a temporary variable, to save the value of the outer variable
            tmpv = new TempVariable(t.getType(), true);
            tmpv.setSpan(t.getSpan());
            // The first assignment goes to the front of the list and each later one right after
            // the previous one, so the temps stay in symbol order.
            ret = node.getElements().createSequenceWith(mapper.assign(tmpv, tmpv.getType().getValueDescriptor()), ret);
            // MappingVisitor later swaps reads of these outer symbols for the temps.
            copies.put(t, tmpv);
        }
        // remove all outer variables
        node.clear();

        // next, add inner variables within the outer node
        for (Iterator ni = subgraph.getSymbols().iterator(); ni.hasNext(); ) {
            Symbol n = (Symbol) ni.next();
            Symbol vv = node.declare(n.getName(), n.getType());
            vv.setSpan(n.getSpan());
        }

        // add all inner properties within the outer node
        for (Iterator properties = subgraph.getBindings().iterator(); properties.hasNext(); ) {
            Binding val = (Binding) properties.next();
            String name = val.name();
            // node.clear ran before this, so the clash check sees the inner symbols just declared,
            // not the old outer ones.
            if (node.hasDefinition(name) || node.hasProperty(name) || node.contains(name)) {
                name = prefixWith(name, subgraph.name());
            }
            Binding tmp = node.createBinding(name, val.getType(), val.getBodyRef());
            tmp.setTimestamp(val.getObserved());
            copies.put(val, new NamedReference(tmp));
        }

        // finally, add a copy of every inner handler
        for (Iterator functions = subgraph.getValues().iterator(); functions.hasNext(); ) {
            Handler handlerRef = (Handler) functions.next();
            String name = handlerRef.name();
            if (node.hasDefinition(name) || node.hasProperty(name) || node.contains(name)) {
                name = prefixWith(name, subgraph.name());
            }
            Handler copy = node.defineValue(name, handlerRef.getHandlerBody());
            copy.setTimestamp(handlerRef.getObserved());
            copies.put(handlerRef, new ConstantReference(copy));
        }


        // Subgraph elements go after the temp assignments. The remap then walks all merged
        // elements, old and new.
        node.getElements().appendAll(subgraph.getElements());

        // remap references by walking the merged elements
        new Transformer().transform(node.getElements(), new MappingVisitor(this, subgraph, node, copies));


        // replace the subgraph with the merged node in the owner
        owner.replaceNode(subgraph, node);

        // reuse the same node
        return node;
    }

}
