package app.flow;

import app.compile.AbstractInstruction;

import expr.BaseExpr2;
import expr.BinaryExpr;
import expr.BinaryOp;
import expr.Expression;
import expr.FunctionCall;
import expr.LongLiteral;
import expr.StringValue;
import expr.TempVariable;
import expr.TimeWindowOp;
import expr.Value;
import app.parse.Span;
import types.ArrayType;
import types.DataType;
import types.StringType;

import java.util.Arrays;
import java.util.List;

/**
 * Lowers variable-length and string operands for the owning FilterCompiler.
 *
 * Splits operands into word-sized elements, computes their operand indices,
 * emits word-by-word assignments and comparisons, and builds table
 * instructions from operands gathered by a {@link ChunkCollector}.
 */
class OperandLowering {

	private final ChunkCollector	collector;
	private static final boolean assertionsOff=!FilterCompiler.class.desiredAssertionStatus();

	/** Owning FilterCompiler — provides shared resources and emit* helpers. */
	final FilterCompiler filterCompiler;

	OperandLowering(FilterCompiler owner) {
		filterCompiler=owner;
		collector=new ChunkCollector(this);
	}

	// ---- Operand address calculation ----

	/** Emits each word of a variable-length operand and returns their operand indices. */
	private int[] toIndexArray(Expression expr, ResourceContext ctx) {
		if (!(expr instanceof BaseExpr2)) {
			TempVariable tempExpr=new TempVariable(expr, false);
			filterCompiler.emitAssignment(tempExpr, expr, null, (CompileContext)ctx);
			expr=tempExpr;
		}

		assert assertionsOff||expr.getType().isVariableLength();
		int length=ctx.allocateSlot((ArrayType)expr.getType());
		int[] regs=new int[length];
		for (int i=0;i < regs.length;i++) {
			Expression elem=elementAt(expr, i, ctx);
			regs[i]=filterCompiler.emitOperand(elem, (CompileContext)ctx);
		}
		return regs;
	}

	/**
	 * Builds the operand spec of an expression from the words of its resolved form.
	 * The number of words is taken from the shorter of the resolved and the original type.
	 */
	OperandSpec buildOperandSpec(Expression expr, ResourceContext ctx) {
		assert assertionsOff||expr.getType().isVariableLength();

		VisitContext compiler=ctx;
		Expression resolved=compiler.resolveExpr(expr);
		assert assertionsOff||resolved.getType().isVariableLength();

		ArrayType op1Type=(ArrayType)resolved.getType();
		ArrayType resultType=(ArrayType)expr.getType();
		int sliceCount;
		// take the slice count of the shorter type
		if (op1Type.getLength() < resultType.getLength())
			sliceCount=ctx.allocateSlot(op1Type);
		else
			sliceCount=ctx.allocateSlot(resultType);

		int[] regs=new int[sliceCount];
		for (int i=0;i < sliceCount;i++) {
			Expression element=elementAt(resolved, i, ctx);
			regs[i]=ctx.sink.indexOf(element);
		}
		return new OperandSpec(regs, ctx.classify(expr));
	}

	// ---- Expression decomposition ----

	/** Assigns the first {@code firstZeroSlot} words of id2 to the matching words of id1. */
	void emitPairwise(Expression id1, Expression id2, int firstZeroSlot, Span span, ResourceContext ctx) {
		assert assertionsOff||id1.getType().isVariableLength();
		assert assertionsOff||id2.getType().isVariableLength();
		emitElementwise(id1, 0, id2, 0, firstZeroSlot, span, ctx);
	}

	/**
	 * Assigns {@code id2} to {@code id1} word by word. The words both operands share
	 * are assigned directly; when id1 is observed and shorter, the last word of id2
	 * is masked to the remaining bytes, and when id1 has more words than were
	 * assigned, the rest of id1 is set to zero.
	 */
	void emitBinary(Expression id1, Expression id2, Span span, ResourceContext ctx) {
		assert assertionsOff||id1.getType().isVariableLength();
		ArrayType t1=(ArrayType)id1.getType();

		assert assertionsOff||id2.getType().isVariableLength();
		ArrayType t2=(ArrayType)id2.getType();

		int sl1=ctx.allocateSlot(t1);
		int sl2=ctx.lookupHandle(t1) < ctx.lookupHandle(t2) ? sl1 : ctx.allocateSlot(t2);
		if (sl2 == 0) sl2=1;
		emitPairwise(id1, id2, sl2 - 1, span, ctx);

		DataType wt=ctx.memory.baseType();
		LongLiteral binding=ctx.bindingFor((int)sl2 - 1);
		Expression var1=ctx.resolver.elementOf(id1, wt, binding, span);
		Expression var2=ctx.resolver.elementOf(id2, wt, binding, span);

		if (t1.isString() && ctx.lookupHandle(t1) < ctx.lookupHandle(t2)) {
			int remain=ctx.lookupHandle(t1) - (sl2 - 1) * ctx.lookupHandle(wt);
			if (remain != ctx.lookupHandle(wt)) {
				var2=ctx.resolver.masked(var2, LongLiteral.ofType((1L << remain * 8) - 1L, ctx.memory.baseType()), span);
			}
		}
		filterCompiler.emitBinding(var1, var2, span, (CompileContext)ctx);

		if (sl2 < sl1 && t1.isString()) {
			Value zero=filterCompiler.zeroConstant(wt, (CompileContext)ctx);
			for (int i=sl2;i < sl1;i++)
				filterCompiler.emitBinding(ctx.resolver.elementOf(id1, wt, i, span), zero, span, (CompileContext)ctx);
		}
	}

	/**
	 * Emit element-wise assignment for {@code count} consecutive words.
	 * {@code id1[firstMatch+i]} = {@code id2[firstMatches+i]} for i in [0, count).
	 */
	void emitElementwise(Expression id1, int firstMatch, Expression id2, int firstMatches, int count, Span span, ResourceContext ctx) {
		assert assertionsOff||id1.getType().isVariableLength();
		assert assertionsOff||id2.getType().isVariableLength();

		DataType wt=ctx.memory.baseType();
		for (int i=0, match=firstMatch, matches=firstMatches;i < count;i++, match++, matches++) {
			Expression x=ctx.resolver.elementOf(id1, wt, match);
			x.setSpan(id1.getSpan());
			Expression y=ctx.resolver.elementOf(id2, wt, matches);
			y.setSpan(id2.getSpan());
			filterCompiler.emitBinding(x, y, span, (CompileContext)ctx);
		}
	}

	// ---- Leaf operand manipulation ----

	/**
	 * Compare equal/unequal :: binop(EQ|NEQ). Element-wise comparison; words of the
	 * larger operand beyond the smaller one are compared against zero.
	 */
	Expression lowerCompare(BinaryExpr binary, ResourceContext ctx) {
		BinaryOp op=binary.getOp();
		assert assertionsOff||op == BinaryOp.EQ||op == BinaryOp.NEQ;
		Expression left=binary.getLeft();
		ArrayType leftType=(ArrayType)left.getType();
		Expression right=binary.getRight();
		ArrayType rightType=(ArrayType)right.getType();
		Expression lookupType=null;
		int matchedSlots, sliceCount2;
		Expression fallback;
		if (leftType.getSizeIn(ctx.memory, true) < rightType.getSizeIn(ctx.memory, true)) {
			matchedSlots=ctx.allocateSlot(leftType);;
			sliceCount2=ctx.allocateSlot(rightType);
			fallback=right;
		}else {
			matchedSlots=ctx.allocateSlot(rightType);
			sliceCount2=ctx.allocateSlot(leftType);
			fallback=left;
		}
		Expression result=emitCompareAt(op, left, right, 0, ctx);
		for (int i=1;i < matchedSlots;i++) {
			if (op == BinaryOp.EQ)
				result=ctx.resolver.conjoin(result, emitCompareAt(op, left, right, i, ctx));
			else
				result=ctx.resolver.disjoin(result, emitCompareAt(op, left, right, i, ctx));
		}
		for (int i=matchedSlots;i < sliceCount2;i++) {
			if (op == BinaryOp.EQ)
				result=ctx.resolver.conjoin(result, emitCompareWithConst(op, fallback, (int)i, ctx));
			else
				result=ctx.resolver.disjoin(result, emitCompareWithConst(op, fallback, (int)i, ctx));
		}
		return result;
	}

	/** Emit comparison for one word slot of two variable-length operands. */
	private Expression emitCompareAt(BinaryOp op, Expression left, Expression right, int sliceIndex, ResourceContext ctx) {
		assert assertionsOff||((ArrayType)left.getType()).getElement().equals(((ArrayType)right.getType()).getElement());
		DataType wt=ctx.memory.baseType();
		Expression e1=ctx.resolver.elementOf(left, wt, sliceIndex);
		Expression e2=ctx.resolver.elementOf(right, wt, sliceIndex);
		return ctx.resolver.compare(op, e1, e2);
	}

	/** Emit comparison of an operand slot against a zero constant. */
	private Expression emitCompareWithConst(BinaryOp op, Expression expr, int sliceIndex, ResourceContext ctx) {
		DataType wt=ctx.memory.baseType();
		Expression e=ctx.resolver.elementOf(expr, wt, sliceIndex);
		Value zero=filterCompiler.zeroConstant(wt, (CompileContext)ctx);
		return ctx.resolver.compare(op, e, zero);
	}

	/** Return the word at index idx of a variable-length operand. */
	final Expression elementAt(Expression operand, int idx, ResourceContext ctx) {
		return ctx.resolver.elementOf(operand, ctx.memory.baseType(), ctx.bindingFor((int)idx));
	}

	// ---- Leaf operand codegen ----

	/** Emits a table instruction for a FIX_MESSAGE call from its collected arguments. */
	void emitFixMessage(FunctionCall call, ResourceContext ctx) {
		assert assertionsOff||call.getFunction() == TimeWindowOp.FIX_MESSAGE;
		Expression[] args=call.getOperands();
		assert assertionsOff||((StringValue)args[0]).getText().startsWith("");

		collector.reset();
		try {
			Expression tail=StringValue.of(((StringValue)args[0]).getText() + "");
			collector.collectOperand(tail, ctx);
			for (int i=1;i < args.length;i++) {
				collector.collectOperand(args[i], ctx);
			}
		}finally {
			CollectedOperands collected=collector.finish(ctx);
			OperandSpec spec=buildOperandSpec(call, ctx);
			int limit=filterCompiler.outputSize((CompileContext)ctx);
			AbstractInstruction instr=ctx.channel.createTable(spec.indices, limit, spec.indices[1], spec.indices[2], collected.indices);
			ctx.emitNode(ctx.graph.newBlockNode(instr));
		}
	}

	// ---- Composite body codegen ----

	/** Composite: binop(ADD) — collects all operands of the concatenation and emits a table instruction. */
	void emitBinaryOp(BinaryExpr expr, ResourceContext ctx) {
		CollectedOperands collected=collector.collectAll(expr, ctx);
		OperandSpec spec=buildOperandSpec(expr, ctx);
		AbstractInstruction instr=ctx.channel.createDualTableSwapped(collected.indices, collected.types, spec.indices, spec.types);
		ctx.emitNode(ctx.graph.newBlockNode(instr));
	}

	// ---- Chunk decomposition ----

	/**
	 * Splits an observed string operand into word-sized pieces and records,
	 * for each piece, its operand index and its length code.
	 * Called from {@link ChunkCollector#finish}.
	 */
	void collectChunks(Expression operand, List rows, List types, ResourceContext ctx) {
		if (!(operand instanceof BaseExpr2)) {
			TempVariable tempExpr=new TempVariable(operand, true);
			filterCompiler.emitAssignment(tempExpr, operand, null, (CompileContext)ctx);
			operand=tempExpr;
		}
		assert assertionsOff||operand.getType().isString();
		StringType t=(StringType)operand.getType();
		int[] ret=new int[2 * ctx.findSlot(t)];
		int byteCount=t.getLength();
		for (int index=0;byteCount > 0;index++) {
			int length=Math.min(byteCount, ctx.memory.wordSize());
			DataType pn=ctx.memory.baseType();
			int address=(int)ctx.memory.offsetOf((int)(t.getLength() - byteCount), false);
			Expression pn2=ctx.resolver.elementOf(operand, pn, ctx.bindingFor(address));
			ret[index * 2 + 0]=filterCompiler.emitOperand(pn2, (CompileContext)ctx);
			ret[index * 2 + 1]=ctx.memory.lengthCode(length);
			byteCount-=length;
		}
		rows.add(ret);
		types.add(ctx.classify(operand));
	}

	// ---- Operation codegen ----

	/**
	 * Emits an instruction taking the words of the first argument and the constant
	 * second argument; pads the sources with a temporary when the result has more words.
	 */
	void emitWithIndex(FunctionCall call, ResourceContext ctx) {
		OperandSpec spec=buildOperandSpec(call, ctx);
		int[] sources=toIndexArray(call.getArg(0), ctx);
		int rangeCode=(int)call.getArg(1).getBinding().isRecursive();

		if (spec.indices.length > sources.length) {
			sources=(int[])Arrays.copyOf(sources, sources.length + 1);
			sources[sources.length - 1]=filterCompiler.tempIndex(ctx.memory.baseType(), (CompileContext)ctx);
		}

		AbstractInstruction instr=ctx.channel.createWithIndex(sources, (int)rangeCode, spec.indices);
		ctx.emitNode(ctx.graph.newBlockNode(instr));
	}

	void emitSimple(FunctionCall call, ResourceContext ctx) {
		OperandSpec spec=buildOperandSpec(call, ctx);
		int[] srcs=toIndexArray(call.getArg(0), ctx);

		AbstractInstruction instr=ctx.channel.createIntArrays(srcs, spec.indices);
		ctx.emitNode(ctx.graph.newBlockNode(instr));
	}
}
