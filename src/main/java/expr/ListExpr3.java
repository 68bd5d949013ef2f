package expr;

import app.workflow.ValueVisitor;
import app.workflow.WorkflowRuntimeException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import types.DataType;

public class ListExpr3 extends ExprBase {
    private final DataType type;
    private final List args; // <Copyable>

    public ListExpr3(DataType type, Copyable arg) {
        this(type, Arrays.asList(arg));
    }

    public ListExpr3(DataType type, List args) {
        this.type = type;
        this.args = args;
    }

    public ListExpr3 substituteList(ValueVisitor valueVisitor) {
        final List list = new ArrayList<Copyable>(args.size());
        for (final Copyable arg : (List<Copyable>) this.args) {
            list.add(arg.copy(valueVisitor));
        }
        return new ListExpr3(this.type, list);
    }

    public ListExpr3 filterList(NodeFilter filter) {
        try {
            if (false) throw (WorkflowRuntimeException) null;
            final List list = new ArrayList<Copyable>(args.size());
            for (final Copyable arg : (List<Copyable>) this.args) {
                if (filter.test(arg))
                    list.add(arg.copy((ValueVisitor) null));
            }
            return new ListExpr3(this.type, list);
        } catch (WorkflowRuntimeException e) {
            throw new Error(e);
        }
    }

    @Override
    public DataType getType() {
        return type;
    }

    public List getArgs() {
        return args;
    }

    @Override
    public void accept(Visitor visitor, Object arg) {
        if (visitor.enter(this, arg)) {
            for (int i = 0; i < this.args.size(); ++i)
                this.args.set(i, visitor.visit((Copyable) this.args.get(i), arg));
        }
        visitor.leave(this, arg);
    }

    @Override
    public Filterable filterAsCall(NodeFilter filter) {
        return filterList(filter);
    }

    @Override
    public Filterable substituteAsPlan(ValueVisitor valueVisitor) {
        return substituteList(valueVisitor);
    }

    @Override
    public Node2 filter(NodeFilter filter) {
        return filterList(filter);
    }

    @Override
    public Node2 substitute(ValueVisitor valueVisitor) {
        return substituteList(valueVisitor);
    }
}
