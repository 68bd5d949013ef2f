package app.flow;

import expr.BinaryExpr;
import expr.BinaryOp;
import expr.CastExpression;
import expr.DefaultVisitor;
import expr.Expression;
import expr.FunctionCall;
import expr.StringValue;
import expr.TimeWindowOp;
import expr.Value;

import app.compile.AddressMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Leaf operand collection for string concatenations.
 * Created by {@link OperandLowering}.
 *
 * Holds the per-statement collection state:
 *   - {@code operandRows}, {@code operandTypes} — collected row indices and types
 *   - {@code pending} — buffered leaf operand (literal or expression); adjacent
 *     constants are joined into one literal before being handed to
 *     {@link OperandLowering#collectChunks}
 */
class ChunkCollector extends DefaultVisitor {

	/** Buffered leaf operand — literal or expression with observed String type. */
	private Expression pending;
	private List operandRows;
	private List operandTypes;
	static final boolean assertionsDisabled=!FilterCompiler.class.desiredAssertionStatus();


	/** Owning OperandLowering — provides shared resources and emit* helpers. */
	final OperandLowering mRegionTobs;

	ChunkCollector(OperandLowering owner) {
		super();
		mRegionTobs=owner;
	}

	// ---- Lifecycle ----

	/** Reset mutable state for a new statement. */
	void reset() {
		assert assertionsDisabled||operandRows == null;
		assert assertionsDisabled||pending == null;
		operandRows=new ArrayList(50);
		operandTypes=new ArrayList(50);
	}

	// ---- Leaf operand collection ----

	/** Collects the operands of one expression. */
	void collectOperand(Expression expr, ResourceContext ctx) {
		visit(expr, (Object)ctx);
	}

	/** Collects all operands of one expression and returns them. */
	CollectedOperands collectAll(Expression expr, ResourceContext ctx) {
		reset();
		visit(expr, (Object)ctx);
		return finish(ctx);
	}

	/** Flush pending state into collected operands, then return and reset. */
	CollectedOperands finish(ResourceContext ctx) {
		if (pending != null)
			mRegionTobs.collectChunks(pending, operandRows, operandTypes, ctx);
		int[][] indices=(int[][])operandRows.toArray(new int[operandRows.size()][]);
		AddressMode[] types=(AddressMode[])operandTypes.toArray(new AddressMode[operandTypes.size()]);
		operandRows=null; pending=null;
		operandTypes=null;
		return new CollectedOperands(indices, types);
	}

	// ---- Visitor callbacks ----

	public boolean visitBinary(BinaryExpr binary, ResourceContext ctx) {
		assert assertionsDisabled||binary.getType().isString()&&binary.getOp() == BinaryOp.ADD;
		visit(binary.getLeft(), (Object)ctx);
		visit(binary.getRight(), (Object)ctx);
		return false;
	}

	/** A FIX_MESSAGE call is traversed further. */
	public boolean visitFixMessage(FunctionCall call, ResourceContext ctx) {
		assert assertionsDisabled||call.getFunction() == TimeWindowOp.FIX_MESSAGE;
		return true;
	}

	public boolean visitStatement(CastExpression cast, ResourceContext ctx) {
		assert assertionsDisabled||cast.getType().isString();
		if (pending != null)
			mRegionTobs.collectChunks(pending, operandRows, operandTypes, ctx);
		pending=cast;
		return false;
	}

	protected boolean visitOperand(Expression expr, ResourceContext ctx) {
		assert assertionsDisabled||expr.getType().isString();
		if (expr.isConstant()) {
			Value cnst=ctx.resolver.toValue(expr);
			if (pending != null) {
				if (pending.isConstant())
					pending=StringValue.of(((StringValue)pending).getText() + cnst.asString());
				else {
					mRegionTobs.collectChunks(pending, operandRows, operandTypes, ctx);
					pending=cnst;
				}
			}else
				pending=cnst;
		}else {
			if (pending != null)
				mRegionTobs.collectChunks(pending, operandRows, operandTypes, ctx);
			pending=expr;
		}
		return false;
	}

	// ---- Overrides forwarding to the typed callbacks ----

	@Override protected boolean matchesExpression(Expression expr, Object ctx) {
		return visitOperand(expr, (ResourceContext)ctx);
	}

	/** A literal is an operand too (DefaultVisitor leads values past matchesExpression). */
	@Override protected boolean matchesValue(Value value, Object ctx) {
		return visitOperand(value, (ResourceContext)ctx);
	}

	@Override public boolean enter(CastExpression cast, Object ctx) {
		return visitStatement(cast, (ResourceContext)ctx);
	}

	@Override public boolean enter(FunctionCall call, Object ctx) {
		return visitFixMessage(call, (ResourceContext)ctx);
	}

	@Override public boolean enter(BinaryExpr binary, Object ctx) {
		return visitBinary(binary, (ResourceContext)ctx);
	}
}
