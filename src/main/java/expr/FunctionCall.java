/*
 * Node applying a TimeWindowOp to an argument array, with its result type resolved by the
 * operation from those arguments at construction. Substitution builds a new call from the
 * substituted arguments, so the type is resolved again rather than copied. accept replaces
 * arguments in place and tells the visitor, for each position, whether it is an aggregate
 * argument.
 */
package expr;

import app.workflow.ValueVisitor;

/**
 * Function call node.
 * @see NaryExpression
 * @see TimeWindowOp
 */
public class FunctionCall extends NaryExpression
{
    private final TimeWindowOp function;
    
    public FunctionCall(TimeWindowOp function, Expression... args) {
        super(function.resolveType(args), args);
        this.function = function;
    }
    public FunctionCall substituteCall(ValueVisitor visitor) {
        Expression[] nargs = new Expression[args.length];
        for (int i = 0; i < nargs.length; ++i) {
            nargs[i] = args[i].substitute6(visitor);
        }
        return new FunctionCall(function, nargs);
    }
    public boolean equals(Object arg) {
        if (arg == this) { return true; }
        if (!(arg instanceof FunctionCall)) { return false; }
        FunctionCall o = (FunctionCall) arg;
        // Operations are compared by reference, then the arguments pairwise in order.
        if (this.function != o.function) { return false; }
        if (this.args.length != o.args.length) { return false; }
        for (int i = 0; i < this.args.length; ++i) {
            if (!this.args[i].equals(o.args[i])) { return false; }
        }
        return true;
    }
    public Value evaluate(Evaluator ev) throws EvaluationException {
        return ev.evalCall(this);
    }
    public ExprCategory getCategory() {
        // Aggregate operations report AGGREGATE, and all others report FUNCTION.
        return function.isAggregate() ? ExprCategory.AGGREGATE : ExprCategory.FUNCTION;
    }
    public TimeWindowOp getFunction() {
        return function;
    }
    public String getDisplayName() {
        return function.getName();
    }
    public Category getName() {
        return function.getCategory();
    }
    public int hashCode() {
        // Combines the inherited hash with the operation's, matching equals, which also compares
        // the operation.
        return super.hashCode() + 31 * function.hashCode();
    }
    public boolean isAggregateAt(int index) {
        // Positions past the declared arity reuse the last descriptor: with arity 2, index 4 reads
        // descriptor 1.
        if (index < function.getArity()) {
            return function.getDescriptor(index).isAggregateArg();
        } else {
            return function.getDescriptor(function.getArity()-1).isAggregateArg();
        }
    }    
    public boolean isConstant() {
        for (Expression e: args) {
            if (!e.isConstant()) { return false; }
        }
        return false;
    }
    public void accept(Visitor visitor, Object acceptor) {
        if (visitor.enter(this, acceptor)) {
            for (int i = 0; i < args.length; ++i) {
                // Each argument is visited with its aggregate flag, and the returned expression
                // replaces it in the array.
                args[i] = visitor.visit(args[i], isAggregateAt(i), acceptor);
            }
        }
        visitor.leave(this, acceptor);
    }
    public Expression substitute6(ValueVisitor visitor) {
        return substituteCall(visitor);
    }
        public Node2 substitute(ValueVisitor visitor) {
        return substituteCall(visitor);
    }
}
