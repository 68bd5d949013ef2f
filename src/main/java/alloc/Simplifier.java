package alloc;

import expr.ArrayAccess;
import expr.ColumnAccess;
import expr.ColumnRef2;
import expr.Delegating;
import expr.Expression;
import expr.ExpressionBuilder;
import expr.LongLiteral;
import expr.Value;
import memory.TemplateSource;
import types.DataType;

import java.util.ArrayList;
import java.util.List;

public final class Simplifier {

    private final ExpressionBuilder factory;
    private final TemplateSource context;
    private final Value root;

    public Simplifier(TemplateSource context) {
        this(context, new ExpressionBuilder(context, null));
    }

    public Simplifier(TemplateSource context, ExpressionBuilder factory) {
        this.context = context;
        this.factory = factory;
        this.root = this.factory.lookupValue(this.context.baseType());
    }


    public Expression simplify(Expression expr) {
        if (expr instanceof ColumnAccess) {
            Expression inner = ((ColumnAccess) expr).getExpr();
            if (inner.getType().isStream()) {
                return expr;
            }
            return simplify(inner);
        }
        if (expr instanceof ArrayAccess) {
            return simplify(((ArrayAccess) expr).getArray());
        }
        if (expr instanceof Delegating) {
            return simplify(((Delegating) expr).getDelegate());
        }
        if (expr instanceof ColumnRef2) {
            return simplify(((ColumnRef2) expr).getInner());
        }
        return expr;
    }
    /**
     * Computes left - right, leaving out the common base that both expressions are built on.
     */
    public Expression difference(Expression left, Expression right) {
        List lex = flatten(left);
        List rex = flatten(right);

        final int count = Math.min(lex.size(), rex.size());
        for (int i = 0; i < count; i++) {
            Expression lf = (Expression) lex.get(i);
            Expression rf = (Expression) rex.get(i);
            if (!lf.equals(rf)) {
                assert i > 0;
                if (lf == left) {
                    lf = deriveTerm((Expression) lex.get(i - 1), left);
                } else {
                    lf = deriveTerm(lf, left);
                }
                if (rf == right) {
                    rf = deriveTerm((Expression) rex.get(i - 1), right);
                } else {
                    rf = deriveTerm(rf, right);
                }
                return factory.subtract(lf, rf);
            }
        }
        if (lex.size() > count) {
            return deriveTerm((Expression) lex.get(count), left);
        }
        assert rex.size() > count;
        return factory.negate(deriveTerm((Expression) rex.get(count), right));
    }

    public Expression derive(Expression expression) {
        return deriveTerm(null, expression);
    }

    private Expression deriveCompound(Expression handle, ArrayAccess arrayAccess) {
        return factory.add(deriveTerm(handle, arrayAccess.getArray()),
            factory.multiply(arrayAccess.getIndex(), LongLiteral.ofType(evaluate(arrayAccess.getType()), context.baseType())));
    }

    private Expression deriveFunction(Expression handle, ColumnAccess access) {
        if (access.getExpr().getType().isStream()) {
            return root;
        }
        return factory.add(deriveTerm(handle, access.getExpr()),
            LongLiteral.ofType(context.indexOf(access.getOp()), context.baseType()));
    }

    private Expression deriveTerm(Expression handle, Expression expression) {
        if (handle != null && handle.equals(expression)) {
            return root;
        }
        if (expression instanceof ColumnAccess) {
            return deriveFunction(handle, (ColumnAccess) expression);
        }
        if (expression instanceof ArrayAccess) {
            return deriveCompound(handle, (ArrayAccess) expression);
        }
        if (expression instanceof Delegating) {
            return deriveTerm(handle, ((Delegating) expression).getDelegate());
        }
        if (expression instanceof ColumnRef2) {
            return deriveWrapper(handle, (ColumnRef2) expression);
        }
        return root;
    }

    private Expression deriveWrapper(Expression handle, ColumnRef2 expression) {
        return deriveTerm(handle, expression.getInner());
    }

    private List flatten(Expression expr) {
        return collectFactors(expr, new ArrayList(5));
    }

    private List collectFactors(Expression expr, List l) {
        if (expr instanceof ArrayAccess) {
            collectFactors(((ArrayAccess) expr).getArray(), l);
        }
        else if (expr instanceof ColumnAccess) {
            collectFactors(((ColumnAccess) expr).getExpr(), l);
        }
        else if (expr instanceof Delegating) {
            return collectFactors(((Delegating) expr).getDelegate(), l);
        }
        else if (expr instanceof ColumnRef2) {
            collectFactors(((ColumnRef2) expr).getInner(), l);
        }
        l.add(expr);
        return l;
    }

    private long evaluate(DataType type) {
        return context.fit(type.getSizeIn(context, true));
    }

    public boolean isConstant(Expression expression) {
        if (expression instanceof ColumnAccess) {
            ColumnAccess access = ((ColumnAccess) expression);
            if (access.getExpr().getType().isStream()) {
                return true;
            }
            return isConstant(access.getExpr());
        }
        if (expression instanceof ArrayAccess) {
            ArrayAccess access = ((ArrayAccess) expression);
            if (!access.getIndex().isConstant()) {
                return false;
            }
            return isConstant(access.getArray());

        }
        if (expression instanceof Delegating) {
            return isConstant(((Delegating) expression).getDelegate());
        }
        return true;
    }

}
