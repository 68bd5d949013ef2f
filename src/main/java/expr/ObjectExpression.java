package expr;

import app.workflow.ValueVisitor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import types.TupleType;

/** A tuple initializer whose members are not all constant.
 */
public class ObjectExpression extends BaseExpr implements ScopedNode {
    /** member name to expression, in the order given */
    private final Map<String, Expression> inits;

    public ObjectExpression(TupleType type) {
        this(type, new LinkedHashMap<>());
    }

    public ObjectExpression(TupleType type, Map<String, Expression> inits) {
        super(type);
        this.inits = inits;
    }

    public ObjectExpression rebind(ValueVisitor resolver) {
        Map<String, Expression> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Expression> e : inits.entrySet()) {
            copy.put(e.getKey(), e.getValue().substitute6(resolver));
        }
        return new ObjectExpression((TupleType) getType(), copy);
    }

    /** Sets the expression of a member. */
    public void put(String name, Expression value) {
        inits.put(name, value);
    }

    @Override
    public Expression resolve(String name) {
        return inits.get(name);
    }

    @Override
    public SymbolTable getTable() {
        return ((TupleType) getType()).getMembers();
    }

    @Override
    public Set<Map.Entry<String, Expression>> getEntries() {
        return inits.entrySet();
    }

    @Override
    public Value evaluate(Evaluator evaluator) throws EvaluationException {
        Map<String, Expression> values = new LinkedHashMap<>();
        for (Map.Entry<String, Expression> e : inits.entrySet()) {
            values.put(e.getKey(), e.getValue().evaluate(evaluator));
        }
        return new ObjectValue((TupleType) getType(), values);
    }

    @Override
    public List getChildren() {
        return new ArrayList(inits.values());
    }

    @Override
    public ExprCategory getCategory() {
        return ExprCategory.INITIALIZER;
    }

    @Override
    public boolean isConstant() {
        for (Expression e : inits.values()) {
            if (!e.isConstant()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || obj instanceof ObjectExpression && getType().equals(((ObjectExpression) obj).getType())
                && inits.equals(((ObjectExpression) obj).inits);
    }

    @Override
    public int hashCode() {
        return inits.hashCode();
    }

    @Override
    public void accept(Visitor visitor, Object arg) {
        if (visitor.enter(this, arg)) {
            for (Map.Entry<String, Expression> e : inits.entrySet()) {
                e.setValue(visitor.visit(e.getValue(), arg));
            }
        }
        visitor.leave(this, arg);
    }

    @Override
    public Expression substitute6(ValueVisitor resolver) {
        return rebind(resolver);
    }

    @Override
    public Node2 substitute(ValueVisitor resolver) {
        return rebind(resolver);
    }
}
