package app.workflow;

import expr.BaseExpr2;
import expr.ColumnAccess;
import expr.ConstantReference;
import expr.Expression;
import expr.NamedReference;
import expr.Symbol;
import expr.VariableRef;

/**
 * Rewrites references to a source element into references to a target element.
 */
public class ReferenceRewriter implements ValueVisitor {

    private final FlowElement source;
    private final FlowElement target;
    private final Context targetScope;
    /**
     * This flag is passed to every VariableRef created here.
     */
    private final boolean copyMode;

    /**
     * Constructor.
     *
     * @param source   the element whose references are rewritten
     * @param target   the element the references are redirected to
     * @param copyMode flag passed to the created variable references
     */
    public ReferenceRewriter(FlowElement source, FlowElement target, boolean copyMode) {
        this.source = source;
        this.target = target;
        // Null when the target is not a Context. rewriteInvocation and rewriteTarget then rely
        // only on their asserts.
        this.targetScope = target instanceof Context ? (Context) target : null;
        this.copyMode = copyMode;
    }


    /**
     * Redirects an access to a symbol of the source to the same-named symbol of the target,
     * if the target has one.
     */
    public ColumnAccess rewriteReference(ColumnAccess ref) {
        // Only accesses owned by the source are changed. If the target has no symbol of the same
        // name, the access stays as it is.
        if (ref.getOp().getOwner() == source) {
            // we must convert any access to the source to a target access
            String name = ref.getOp().getName();
            if (target.contains(name)) {
                Symbol newRef = target.lookup(name);
                ColumnAccess ret = new ColumnAccess(new VariableRef(target, copyMode), newRef);
                return ret;
            }
        }
        return ref;
    }

    /**
     * References to handlers of the source become references to the target's handler of the same
     * name.
     */
    public BaseExpr2 rewriteInvocation(ConstantReference call) {
        if (call.getConstant().getTarget() == source) {
            // we must convert any access to the source to a target access
            assert targetScope != null;
            String id = call.getConstant().name();
            // hasDefinition is checked first, so an UnknownNodeException from findHandler is
            // treated as impossible.
            if (targetScope.hasDefinition(id)) {
                try {
                    return new ConstantReference(targetScope.findHandler(id));
                } catch (UnknownNodeException e) {
                    assert false : e;
                }
            }
        }
        return call;
    }


    /**
     * Works like rewriteInvocation, for bindings: hasProperty is checked before findBinding.
     */
    public BaseExpr2 rewriteTarget(NamedReference x) {
        if (x.getNode().getTarget() == source) {
            // we must convert any access to the source to a target access
            assert targetScope != null;
            String id = x.getNode().name();
            if (targetScope.hasProperty(id)) {
                try {
                    return new NamedReference(targetScope.findBinding(id));
                } catch (NodeNotFoundException e) {
                    assert false : e;
                }
            }
        }
        return x;
    }


    @Override
    public Expression visitNamed(NamedReference x) {
        return rewriteTarget(x);
    }

    @Override
    public Expression visitConstant(ConstantReference w) {
        return rewriteInvocation(w);
    }

    @Override
    public Expression visitColumnAccess(ColumnAccess w) {
        return rewriteReference(w);
    }
}
