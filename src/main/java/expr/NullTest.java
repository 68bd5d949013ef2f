package expr;

import app.workflow.ValueVisitor;
import types.DataType;

public class NullTest extends AbstractUnaryExpr {

    public NullTest(NullCheck check, Expression operand) {
        super(DataType.COLLECTION_TYPE, check, operand);
    }

    @Override
    public Expression copy(ValueVisitor valueVisitor) {
        return new NullTest((NullCheck) op, this.operand.copy(valueVisitor));
    }

    @Override
    public Value compile(Evaluator evaluator) throws EvaluationException {
        return evaluator.compileNullTest(this);
    }

    @Override
    public ExprCategory getKind() {
        return ExprCategory.NULLTEST;
    }

    @Override
    public Expression isComposite() {
        return new NullTest(this.op == NullCheck.IS_NULL ? NullCheck.IS_NOT_NULL : NullCheck.IS_NULL, this.operand);
    }

    @Override
    public boolean isNegation() {
        return true;
    }

    @Override
    public void accept(NodeVisitor visitor, Object arg) {
        if (visitor.enter(this, arg))
            this.operand = visitor.visit(operand, arg);
        visitor.leave(this, arg);
    }

    @Override
    public TreeNode substitute(ValueVisitor valueVisitor) {
        return copy(valueVisitor);
    }
}
