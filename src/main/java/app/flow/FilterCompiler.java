/*
 * Lowers a tree of expressions and statements into a flow graph of abstract instructions, one
 * visitor callback per node kind. Many callbacks rewrite a composite construct (short-circuit
 * AND/OR, min/max/sum, switch fall-through, money casts, multi-branch conditionals) into simpler
 * if/list trees and visit the rewritten tree again. Leaf operations get operand slots through
 * emitOperand or emitIndexed and append instructions through ctx.instrs and ctx.graph. All shared
 * state lives in CompileContext: destination and span say where the current result goes and are
 * saved and restored around nested visits, and numbering maps expressions to slots. compile builds
 * the context, visits every node, then runs IrOptimizer and emitFinal unless debug is set.
 */
package app.flow;

import expr.ArrayAccess;
import expr.AssignExpr;
import expr.BinaryExpr;
import expr.BinaryOp;
import expr.Binding2;
import expr.BoolLiteral;
import expr.CaseExpr;
import expr.CaseExpression;
import expr.CastExpression;
import expr.Conditional;
import expr.ConditionalNode;
import expr.ConditionalExpr;
import expr.Indexable;
import expr.ConstructorCall;
import expr.PhantomNode;
import expr.ConversionType;
import expr.DecimalConstant;
import expr.Delegating;
import expr.BaseExpr2;
import expr.DoWhileStatement;
import expr.NullExpr;
import expr.ExprCategory;
import expr.Expression;
import expr.FunctionCall;
import expr.TimeWindowOp;
import expr.Identifier;
import expr.IfStatement;
import expr.Node2;
import expr.ListExpr;
import expr.ListExpr2;
import expr.LiteralValue;
import expr.LongLiteral;
import expr.NameNode;
import expr.NamedAssign;
import expr.NullCheck;
import expr.NullTest;
import expr.NumericConstant;
import expr.ObjectExpression;
import expr.NullExpr2;
import expr.NullExpr3;
import expr.ScopedNode;
import expr.IfExpression;
import expr.Statement;
import expr.StringValue;
import expr.SwitchStatement;
import expr.Symbol;
import expr.TempVariable;
import expr.UnaryExpr;
import expr.UnaryOp;
import expr.Value;
import expr.WrapperExpr2;
import expr.VariableExpr;
import expr.VariableRef;
import expr.VoidExpr;

import app.compile.AbstractInstruction;
import app.compile.AddressMode;
import app.compile.PatternBitmask;
import app.compile.PatternMaskCompiler;

import app.diagnostics.MessageReporter;

import app.parse.Span;

import app.workflow.FlowElement;
import app.workflow.FormatSpec;
import app.workflow.IllegalConversionException;
import app.workflow.MessageFilter;
import app.workflow.MissingConversionException;
import app.workflow.ScalarVariable;
import app.workflow.Typed;
import app.workflow.ValueSource;

import types.ArrayType;
import types.DataType;
import types.StringType;
import types.TypeKind;

import session2.EncodingType;
import session2.Endpoint;
import session2.FastSession;
import session2.Session;
import session2.SessionConfig;

import compiler.DataSchema;
import compiler.OpcodeBits;
import compiler.SocketKeys;
import compiler.Stage;
import compiler.TimeUnits;
import compiler.TimeWindowOps;

import model3.Context;

import alloc.ConstantFolder;
import alloc.Environment;
import alloc.FieldRange;
import alloc.Lookup;
import alloc.NodeList2;
import alloc.Interval;
import alloc.SliceException;

import codec.IntStack;

import collections.ObjectArrayList;

import com.soldanex.config.fpga.log.FPGALogLevel;

import lombok.SneakyThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Visitor over CompileContext that turns expression nodes into graph nodes; multiword and
 * variable-length operands are delegated to the OperandLowering helper, which holds a reference
 * back to this compiler.
 */
public class FilterCompiler extends ScopeVisitor2<CompileContext> {

	/**
	 * Control codes passed as the last operand of socketControl: SOCKET_CLOSE by emitSocketClose,
	 * SOCKET_CONNECT and SOCKET_LISTEN by emitSocketOpen depending on whether the session is an
	 * acceptor.
	 */
	private static LongLiteral SOCKET_CLOSE = LongLiteral.of(2L);
	private static LongLiteral SOCKET_CONNECT = LongLiteral.of(3L);
	private static LongLiteral SOCKET_LISTEN = LongLiteral.of(1L);
	/**
	 * Register address that emitSessionBit writes the per-endpoint start bit to.
	 */
	private static LongLiteral FAST_START_ADDRESS = LongLiteral.of(107374182400L);
	private static LongLiteral SPARE_CODE = LongLiteral.of(2L);
	/**
	 * Single shared handle, so every call of outputSize looks up the slot of the same phantom
	 * variable.
	 */
	private static final PhantomHandle OUTPUT_SIZE = new PhantomHandle("$$outputSize", DataType.INT64_TYPE);

	/**
	 * Receives the operations whose operands span several words or have variable length: binding,
	 * elementwise copy, string ADD, comparison lowering and element access.
	 */
	private final OperandLowering nodeBuilder = new OperandLowering(this);

	/**
	 * Used for the ABS_* calls. The argument is emitted first so its slot exists; the instruction
	 * carries both the argument's and the destination's address modes, and emitResult picks the
	 * destination slot.
	 */
	private void emitStore(FunctionCall call, CompileContext ctx) {
		Expression arg = call.getArg(0);

		int argSlot = emitOperand(arg, ctx);
		AddressMode size = ctx.modeOf(arg);

		AddressMode destSize = ctx.modeOf(ctx.destination);
		AbstractInstruction ins = ctx.instrs.abs(arg.getType(), argSlot, size, destSize);
		emitResult(call, ins, ctx);
	}

	/**
	 * Computes a result through an indirect instruction when the expression's address is not
	 * constant in the environment. derive yields the non-constant component (asserted), simplify
	 * the other one; both operands are emitted before the indirect node so their slots exist, and
	 * the result lands in the slot numbered for expr, which is returned.
	 */
	private int emitIndirect(Expression expr, CompileContext ctx) {
		Expression resolved = ctx.env.derive(expr);
		assert !resolved.isConstant();
		Expression operand = ctx.env.simplify(expr);
		int op0 = emitOperand(operand, ctx);
		int op1 = emitOperand(resolved, ctx);
		int in = ctx.numbering.slotOf(expr);

		AbstractInstruction opn = ctx.instrs.indirect(op0, op1);
		opn.setDest(in);
		ctx.addNode(ctx.graph.build(opn));
		return(in);
	}

	/**
	 * Stores the value into the assignment target, then, when an enclosing destination is active,
	 * copies the target into that destination as well, so an assignment used inside a larger
	 * expression also supplies its value there.
	 */
	private void emitRowAssign(AssignExpr expr, CompileContext ctx) {
		BaseExpr2 extract = (BaseExpr2) expr.getTarget();
		emitAssignment(extract, expr.getValue(), expr.getSpan(), ctx);

		if (ctx.destination != null) {
			emitAssignment(ctx.destination, extract, ctx.span, ctx);
		}
	}

	/**
	 * Entry point for every store of a value into a destination. A self-assignment is reported and
	 * produces no code. One level of Delegating wrapper is removed, then the value's category
	 * picks the route: REF values are bound word by word, LIST values are folded to their result
	 * and dispatched again, and everything else is visited with dest installed as the destination.
	 */
	void emitAssignment(BaseExpr2 dest, Expression value, Span span, CompileContext ctx) {
		if (dest.equals(value)) {
			ctx.reporter.reportSelfAssignment(dest, span);
			return;
		}

		if (value instanceof Delegating) {
			value = ((Delegating) value).getDelegate();
		}

		assert (!(value instanceof Delegating));
		switch (value.getCategory()) {
			case AGGREGATE:
				assert false;
				break;

			case REF:
				emitRefAssignment(dest, value, span, ctx);
				break;

			case LIST:
				Expression result = foldList((ListExpr2) value, ctx);
				emitAssignment(dest, result, span, ctx);
				break;

			default:
				emitWithContext(dest, value, span, ctx);
				break;
		}
	}

	/**
	 * Thin guard around emitBinding that asserts the preconditions emitAssignment already
	 * established.
	 */
	private void emitRefAssignment(BaseExpr2 dest, Expression value, Span span, CompileContext ctx) {
		assert !dest.equals(value);
		assert value.getCategory() == ExprCategory.REF;
		emitBinding(dest, value, span, ctx);
	}

	/**
	 * The visited value writes its result to ctx.destination, so dest and span are installed for
	 * the duration of the visit; the finally block restores the outer pair even when the visit
	 * throws, so nested assignments do not leak their target into the caller.
	 */
	private void emitWithContext(BaseExpr2 dest, Expression value, Span span, CompileContext ctx) {
		BaseExpr2 savedDestination = ctx.destination;
		Span savedSpan = ctx.span;
		ctx.destination = dest;
		ctx.span = span;
		try {
			visit(value, ctx);
		}
		finally {
			ctx.span = savedSpan;
			ctx.destination = savedDestination;
		}
	}

	/**
	 * Order matters: the graph is fully built by emitAll before the optimizer runs, and emitFinal
	 * only runs after optimization. In debug mode both are skipped and the raw graph is returned.
	 */
	public FlowGraph compile(
			List nodes,
			NodeList2 pendingNodes,
			Context context,
			Environment env,
			MessageReporter reporter,
			boolean debug
	) throws SliceException
	{
		CompileContext ctx = createContext(
				createFlowGraph(env),
				pendingNodes,
				context,
				env,
				reporter
		);
		emitAll(nodes, ctx);
		if (!debug) {
			new IrOptimizer(env.getState(), reporter).optimize(
					ctx.graph,
					pendingNodes,
					new OpBuilder(this, ctx)
			);
			emitFinal(ctx.graph, pendingNodes);
		}
		return(ctx.graph);
	}

	/** Same as {@link #compile}. */
	public FlowGraph compileList(List nodes, NodeList2 pendingNodes, Context context, Environment env, MessageReporter reporter, boolean debug)
			throws SliceException {
		return(compile(nodes, pendingNodes, context, env, reporter, debug));
	}

	/**
	 * Compiles the expressions into the graph of the context, placing their
	 * nodes before <var>source</var>, and returns <var>source</var>.
	 */
	public FlowNode compileList(List nodes, FlowNode source, CompileContext ctx) {
		// Nodes added while visiting are collected in compiled through pushCollection instead of
		// staying where the graph would normally put them.
		ObjectArrayList compiled = new ObjectArrayList(FlowNode.class, 4);
		ctx.pushCollection(compiled);
		for (Object next : nodes) {
			visit((Expression) next, ctx);
		}
		ctx.popFrame();
		// Each collected node is taken out of the graph's node list and inserted again relative to
		// source; inserting them one after another in visiting order keeps their relative order.
		for (Object next : compiled) {
			FlowNode node = (FlowNode) next;
			ctx.graph.nodes.remove(node);
			ctx.graph.insertNode(node, null, source, false);
		}
		return(source);
	}

	/** Returns the slot of the output size. */
	int outputSize(CompileContext ctx) {
		return(ctx.numbering.indexOf(OUTPUT_SIZE));
	}

	/** Returns the slot of a new temporary of the given type. */
	int tempIndex(DataType type, CompileContext ctx) {
		// A fresh TempVariable is constructed on every call and passed to indexOf.
		return(ctx.numbering.indexOf(new TempVariable(type, true)));
	}

	/**
	 * Exposes the zero of a type as a Value for code outside this class.
	 */
	Value zeroConstant(DataType type, CompileContext ctx) {
		return((Value) zeroValue(type, ctx));
	}

	/**
	 * Cancelling uses the same setTimer instruction as scheduling; only the time operand differs,
	 * here the CANCEL_VALUE constant. The timer is bound to an index in ctx.slots, that index is
	 * loaded as a literal operand, and it also selects the timer port.
	 */
	private void emitCancelTimer(FunctionCall call, CompileContext ctx) {
		ScalarVariable timer = (ScalarVariable) ((VariableRef) call.getArg(0)).getVariable();
		int rank = emitIndexed(LongLiteral.of(ctx.slots.bind(timer)), ctx);
		int itemNumber = emitIndexed(TimeUnits.CANCEL_VALUE, ctx);

		AbstractInstruction ins = ctx.instrs.setTimer(ctx.timerPortOf(rank), rank, itemNumber);
		ins.setSpan(call.getSpan());
		ctx.addNode(ctx.graph.build(ins));
	}

	private void emitCloseSocket(FunctionCall call, CompileContext ctx) {
		emitSocketClose(emitIndexed(call.getArg(0), ctx), call.getSpan(), ctx);
	}

	/**
	 * The close code is loaded as a literal slot; the port is chosen from the endpoint slot being
	 * closed.
	 */
	private void emitSocketClose(int dest, Span span, CompileContext ctx) {
		AbstractInstruction ins = ctx.instrs.socketControl(ctx.portOf(dest), dest, emitIndexed(SOCKET_CLOSE, ctx));
		ins.setSpan(span);
		ctx.addNode(ctx.graph.build(ins));
	}

	/**
	 * The target address is encoded from the primary endpoint's slot index and the COMMIT stage; a
	 * zero of the base type is written to it.
	 */
	private void emitSessionCommit(SessionConfig config, Span span, CompileContext ctx) {
		long field = OpcodeBits.encodeStore(ctx.slots.lookup(config.getPrimaryEndpoint()), Stage.COMMIT);
		emitRegisterWrite(
				LongLiteral.of(field),
				zeroValue(ctx.types.baseType(), ctx),
				span,
				ctx
		);
	}

	/**
	 * Only sources backed by a FastSession produce code; for those the primary configuration is
	 * committed and then the peer configuration when there is one. Any other source emits nothing.
	 */
	private void emitCommitFilter(FunctionCall call, CompileContext ctx) {
		VariableRef labelRef = (VariableRef) call.getArg(0);
		FlowElement source = labelRef.getVariable();
		if (source instanceof ValueSource && ((ValueSource) source).getSourceRef() instanceof FastSession) {
			FastSession fast = (FastSession) ((ValueSource) source).getSourceRef();

			emitSessionCommit(fast.getConfig(), call.getSpan(), ctx);

			if (fast.getPeerConfig() != null) {
				emitSessionCommit(fast.getPeerConfig(), call.getSpan(), ctx);
			}
		}
	}

	/**
	 * Builds the test instruction for a branch without emitting it; the caller attaches it to a
	 * control node. Every case builds its comparison with the inverse of the truth it tests,
	 * matching emitRelational, which inverts its operator: a boolean reference or function result
	 * is compared EQ against zero, and an IS_NULL test uses NEQ.
	 */
	private AbstractInstruction conditionOf(Expression expr, CompileContext ctx) {
		AbstractInstruction tst = null;
		if (expr.isComposite()) {
			int src;
			int lvar;
			switch (expr.getCategory()) {
				case REF:
					assert expr instanceof BaseExpr2;
					src = emitIndexed(expr, ctx);
					lvar = zeroSlot(expr.getType(), ctx);
					tst = ctx.instrs.compare(BinaryOp.EQ, expr.getType(), src, ctx.modeOf(expr), lvar, AddressMode.DIRECT);
					break;

				// A list condition is folded to its result expression, tested recursively, and the
				// list is recorded as sharing the result's slot.
				case LIST:
					Expression ifResult = foldList((ListExpr2) expr, ctx);
					tst = conditionOf(ifResult, ctx);
					ctx.numbering.record(expr, ifResult);
					break;

				case FUNCTION:
					src = emitIndexed(expr, ctx);
					lvar = zeroSlot(expr.getType(), ctx);
					tst = ctx.instrs.compare(BinaryOp.EQ, expr.getType(), src, ctx.modeOf(expr), lvar, AddressMode.DIRECT);
					break;

				case LOGICAL:
					assert expr instanceof UnaryExpr;
					tst = negatedTest((UnaryExpr) expr, ctx);
					break;

				case NULLTEST:
					NullTest nullTest = (NullTest) expr;
					Expression source = nullTest.getOperand();
					src = emitIndexed(source, ctx);
					lvar = zeroSlot(expr.getType(), ctx);
					tst = ctx.instrs.compare(
							nullTest.getOp() == NullCheck.IS_NULL ? BinaryOp.NEQ : BinaryOp.EQ,
							expr.getType(), src, ctx.modeOf(source), lvar,
							AddressMode.DIRECT
					);
					break;

				case RELATIONAL:
					tst = emitRelational((BinaryExpr) expr, ctx);
					break;

				default:
					break;
			}
		}
		else if (expr instanceof BinaryExpr) {
			BinaryExpr binExpr = (BinaryExpr) expr;
			tst = emitBinaryOp(binExpr.getOp(), binExpr.getOperandType(), binExpr.getLeft(), binExpr.getRight(), ctx);
		}
		else if (expr instanceof UnaryExpr) {
			UnaryExpr uy = (UnaryExpr) expr;
			tst = unaryOp((UnaryOp) uy.getOp(), uy.getOperandType(),
							uy.getOperand(), ctx);
		}
		else {
			assert false;
			return(null);
		}

		tst.setSpan(expr.getSpan());
		return(tst);
	}

	/**
	 * Copies a value into an assignable destination. Variable-length types go to the helper as a
	 * whole; a tuple built from a ScopedNode is copied member by member; otherwise the width in
	 * base words decides: above one word both sides are reshaped into arrays of base words, for
	 * example width 3 becomes ArrayType(base, 3), and copied by the helper, while a single word
	 * uses one move.
	 */
	protected final void emitBinding(
			Expression dest, Expression value,
			Span span, CompileContext ctx) {

		assert dest.isAssignable();
		if (dest.getType().isVariableLength()) {
			assert value.getType().isVariableLength();
			nodeBuilder.emitBinary(dest, value, span, ctx);
		}
		else if (dest.getType().isTuple() && value instanceof ScopedNode) {
			emitBindingScope(dest, (ScopedNode) value, span, ctx);
		}
		else {
			int width = ctx.width((Typed) dest);
			assert width == ctx.width((Typed) value);
			assert width > 0;

			if (width > 1) {
				ArrayType arrayType = new ArrayType(ctx.types.baseType(), width);
				Expression arrayDest =
						ctx.exprs.reshape(dest, arrayType);
				Expression arrayValue =
						ctx.exprs.reshape(value, arrayType);
				nodeBuilder.emitBinary(arrayDest, arrayValue, span, ctx);
			}
			else {
				emitDirect(dest, value, span, ctx);
			}
		}
	}

	/**
	 * Fills a tuple destination from the symbols of a scope. A member that does not resolve is
	 * skipped, leaving those destination words untouched. Each member is placed at the word offset
	 * the type table reports for it; for example a member at offset 2 with width 3 fills
	 * destination words 2 to 4 through an elementwise copy, while a one-word member gets a direct
	 * move into element offset.
	 */
	private void emitBindingScope(
			Expression dest, ScopedNode value,
			Span span, CompileContext ctx) {

		assert dest.getType().equals(value.getType());
		int width = ctx.width((Typed) dest);
		ArrayType arrayType = new ArrayType(ctx.types.baseType(), width);
		Expression arrayDest =
				ctx.exprs.reshape(dest, arrayType);

		for (Symbol member : (List<Symbol>) value.getTable().getSymbols()) {
			Expression source = value.resolve(member.getName());
			if (source == null) continue;

			int offset = ctx.types.indexOf(member);
			int width2 = ctx.width((Typed) source);
			if (width2 > 1) {
				Expression sourceArr;
				// A variable-length source is already element-addressable, so only fixed-width
				// sources are reshaped into a word array.
				if (source.getType().isVariableLength()) {
					sourceArr = source;
				}
				else {
					ArrayType arrayType2 = new ArrayType(ctx.types.baseType(), width2);
					sourceArr = ctx.exprs.reshape(source, arrayType2);
				}

				nodeBuilder.emitElementwise(arrayDest, offset, sourceArr, 0, width2, span, ctx);
			}
			else {
				emitDirect(
						ctx.exprs.element(arrayDest, offset),
						source,
						span,
						ctx
				);
			}
		}
	}

	/**
	 * Precondition: the destination is exactly one base word. A constant address maps straight to
	 * its numbered slot; otherwise emitIndirect first computes the address into a slot. The source
	 * is emitted after the destination address.
	 */
	private void emitDirect(
			Expression dest, Expression src,
			Span span, CompileContext ctx) {

		assert (ctx.width((Typed) dest) == ctx.widthOf(ctx.types.baseType()));
		int arg1;
		if (ctx.env.isConstant(dest)) {
			arg1 = ctx.numbering.slotOf(dest);
		}
		else {
			arg1 = emitIndirect(dest, ctx);
		}

		emitIndexStoreSlots(arg1, emitOperand(src, ctx), span, ctx);
	}

	/**
	 * The address modes come from the slots themselves, so the same move works for direct and
	 * indirect slots.
	 */
	private void emitIndexStoreSlots(int dest, int value, Span span, CompileContext ctx) {
		AddressMode mode2 = ctx.slotMode(dest);
		AddressMode v2 = ctx.slotMode(value);
		AbstractInstruction ins = ctx.instrs.move(value, v2, dest, mode2);
		ins.setSpan(span);
		ctx.addNode(ctx.graph.build(ins));
	}

	/**
	 * The left operand is emitted before the right so operand code appears in source order. The
	 * instruction is returned without a destination slot: emitResult sets one, or conditionOf uses
	 * it as a branch test.
	 */
	private AbstractInstruction emitBinaryOp(BinaryOp op, DataType type, Expression left, Expression right, CompileContext ctx) {
		int leftSlot = emitOperand(left, ctx);
		AddressMode leftMode = ctx.slotMode(leftSlot);
		int rightSlot = emitOperand(right, ctx);
		AddressMode rightMode = ctx.slotMode(rightSlot);
		AddressMode destMode = ctx.modeOf(ctx.destination);
		return(ctx.instrs.binary(
				op, type,
				leftSlot, leftMode,
				rightSlot, rightMode,
				destMode));
	}

	/**
	 * Conversion instruction for casts that need no rewriting; like emitBinaryOp it leaves the
	 * destination slot to emitResult.
	 */
	private AbstractInstruction convertInstr(CastExpression conv, CompileContext ctx) {
		Expression operand = conv.getOperand();
		int src = emitOperand(operand, ctx);
		AddressMode srcSize = ctx.modeOf(operand);
		AddressMode destSize = ctx.modeOf(ctx.destination);
		return(ctx.instrs.convert((ConversionType) conv.getOp(), conv.getType(), src, srcSize, destSize));
	}

	/**
	 * Factory hook so a subclass can supply its own context type; compile calls it once per
	 * compilation.
	 */
	protected CompileContext createContext(FlowGraph graph, NodeList2 pendingNodes, Context context, Environment env, MessageReporter reporter) {
		return(new CompileContext(graph, pendingNodes, context, env, reporter));
	}

	/**
	 * The new graph is seeded with the roots from the environment's configuration.
	 */
	protected FlowGraph createFlowGraph(Environment env) {
		return(new FlowGraph(env.getConfig().getRoots()));
	}

	/**
	 * Negation is lowered as a subtraction from the zero of the same type, so -x becomes 0 - x;
	 * every other unary operator maps to one unary instruction.
	 */
	private AbstractInstruction unaryOp(UnaryOp op, DataType type,
			Expression operand, CompileContext ctx) {

		if (op == UnaryOp.NEG) {
			return(emitBinaryOp(
					BinaryOp.SUB,
					type,
					zeroValue(type, ctx),
					operand, ctx
			));
		}
		else {
			int arg1 = emitOperand(operand, ctx);
			AddressMode mode1 = ctx.slotMode(arg1);
			AddressMode destMode = ctx.modeOf(ctx.destination);
			return(ctx.instrs.unary(op, type, arg1, mode1, destMode));
		}
	}

	/**
	 * Emits a no-op carrying the span.
	 */
	protected void emitEmpty(Span span, CompileContext ctx) {
		AbstractInstruction in = ctx.instrs.nop();
		in.setSpan(span);
		emitInstruction(in, ctx);
	}

	/**
	 * Decides where a finished instruction writes. With no current declaration the result goes to
	 * the slot numbered for the expression itself; with a constant declaration to that
	 * declaration's slot; otherwise the declaration's address is computed first through
	 * emitIndirect. The span is always taken from expr.
	 */
	protected void emitResult(Expression expr, AbstractInstruction in, CompileContext ctx) {
		assert in != null;
		in.setSpan(expr.getSpan());

		int dest;
		BaseExpr2 target = ctx.currentDecl();
		if (target == null) {
			dest = ctx.numbering.slotOf(expr);
		}
		else if (ctx.env.isConstant(target)) {
			dest = ctx.numbering.slotOf(target);
		}
		else {
			dest = emitIndirect(target, ctx);
		}

		in.setDest(dest);
		ctx.addInstr(in);
	}


	/**
	 * Slot holding the constant that describes a type, used as the leading key operand of hash
	 * lookups.
	 */
	private int typeSlot(DataType type, CompileContext ctx) {
		Value typeValue = valueType(type, ctx);
		return(ctx.numbering.slotOf(typeValue));
	}


	private Value valueType(DataType type, CompileContext ctx) {
		return(ctx.exprs.typeValue(type));
	}


	/**
	 * Emits the variable that ctx.slots.fetch returns for the context mapping and the index 1.
	 */
	private int oneSlot(CompileContext ctx) {
		return(emitIndexed(
				ctx.exprs.variable(
						ctx.slots.fetch((app.workflow.ConfigHolder) ctx.context.getMapping(), 1),
						false
				),
				ctx
		));
	}

	/**
	 * n indexes the session configuration's endpoint list; the chosen endpoint is resolved to a
	 * number that is loaded as a literal operand.
	 */
	private int slotOfEndpoint(Session session, LongLiteral n, CompileContext ctx) {
		SessionConfig config = session.getConfig();
		Endpoint endpoint = (Endpoint) config.getEndpoints().get(n.toInt());
		return(emitIndexed(LongLiteral.of(ctx.slots.resolve(endpoint)), ctx));
	}

	/**
	 * Slot of the zero constant of a type; branch tests compare against it and padding uses it.
	 */
	private int zeroSlot(DataType type, CompileContext ctx) {
		Value zero = zeroValue(type, ctx);
		return(ctx.numbering.slotOf(zero));
	}

	private Value zeroValue(DataType type, CompileContext ctx)
		{return(ctx.exprs.zeroOf(type));}

	/**
	 * Argument layout: 0 is the constant table id, 1 the status target, 2 the result target, and
	 * the rest are keys. The key slot list starts with the type rank and takes one slot per key
	 * word, so a key of width 3 adds three slots. The lookup instruction is added before the
	 * status instruction that writes statusSlot.
	 */
	private void emitHashGet(FunctionCall call, CompileContext ctx) {
		int memId = ((LongLiteral) call.getArg(0)).toInt();
		int tableSlot = emitOperand(LongLiteral.of(ctx.slots.getValueAt(memId)), ctx);
		int statusSlot = emitOperand(call.getArg(1), ctx);
		int resultSlot = emitOperand(call.getArg(2), ctx);
		int typeRank = typeSlot(ctx.types.baseType(), ctx);
		int keyCount = call.getArgCount() - 3;
		assert keyCount > 0;

		int count = 0;
		IntStack keys = new IntStack(5);
		keys.set(count++, typeRank);
		for (int i = 0; i < keyCount; i++) {
			Expression key = call.getArg(i + 3);
			int width = ctx.width((Typed) key);
			if (width > 1) {
				ArrayType arrayType = new ArrayType(ctx.types.baseType(), width);
				Expression keyArray = ctx.exprs.reshape(key, arrayType);
				for (int j = 0; j < width; j++) {
					Expression word = ctx.exprs.slice(keyArray, ctx.types.baseType(), j);
					keys.set(count++, emitOperand(word, ctx));
				}
			}
			else {
				keys.set(count++, emitOperand(key, ctx));
			}
		}

		// the slot list is padded to an even length
		if ((count & 1) != 0) {
			int zero = zeroSlot(ctx.types.baseType(), ctx);
			keys.set(count++, zero);
		}

		AbstractInstruction op = ctx.instrs.hashGet(
				ctx.tableUnit(),
				ctx.tableOf(memId),
				tableSlot,
				typeRank,
				resultSlot,
				keys.toArrayOfLength(count)
		);
		ctx.addNode(ctx.graph.build(op));
		AbstractInstruction status = ctx.instrs.hashStatus(ctx.tableUnit(), ctx.tableOf(memId), statusSlot);
		ctx.addNode(ctx.graph.build(status));
	}

	/**
	 * Emits no instruction: every argument must be constant, and the call only reserves the table
	 * in ctx.slots at compile time. A failure carries the conflicting range, which is reported
	 * against the call's span.
	 */
	private void emitHashNew(FunctionCall call, CompileContext ctx) {
		int memId = ((LongLiteral) call.getArg(0)).toInt();
		int size = ((LongLiteral) call.getArg(1)).toInt();
		int itemNumber = ((LongLiteral) call.getArg(2)).toInt();
		int attr = ((LongLiteral) call.getArg(3)).toInt();
		assert (Arrays.stream(call.getOperands()).allMatch(Expression::isConstant));
		try {
			ctx.slots.execute(memId, size, itemNumber, attr);
		}
		catch (Interval ex) {
			ctx.reporter.reportNodeIndex(ex.getStart(), ex.getEnd(), call.getSpan());
		}
	}

	/**
	 * Argument 0 is the constant table id, 1 the item number and 2 the value. The value is
	 * reshaped into setSize entries, each an array of types.size() / wordSize() base words; for
	 * example with size 16 and word size 8 every entry is two words. The address of each entry
	 * becomes one reference operand of the put instruction.
	 */
	private void emitHashPut(FunctionCall call, CompileContext ctx) {
		int memId = ((LongLiteral) call.getArg(0)).toInt();
		int countRank = emitIndexed(LongLiteral.of(ctx.slots.getValueAt(memId)), ctx);
		int itemNumber = emitIndexed(call.getArg(1), ctx);

		int wordIndex = ctx.types.size() / ctx.types.wordSize();
		ArrayType valArrayType = new ArrayType(ctx.types.baseType(), wordIndex);
		int setElems = ctx.lengthOf((Typed) call.getArg(2));
		int setSize = ctx.types.count(setElems, false);
		ArrayType setType = new ArrayType(valArrayType, setSize);

		Expression setValue = ctx.exprs.reshape(call.getArg(2), setType);

		int[] refs = new int[setSize];
		for (int i = 0; i < setSize; i++)
			refs[i] = emitIndexed(ctx.exprs.element(setValue, i), ctx);

		AbstractInstruction op = ctx.instrs.hashPut(
				ctx.tableUnit(),
				ctx.tableOf(memId),
				countRank,
				itemNumber,
				refs
		);
		ctx.addNode(ctx.graph.build(op));
	}

	/**
	 * Compiles a two-way choice. A special condition emits nothing and a list condition is folded
	 * first. A constant condition compiles only the chosen branch and drops the other. Scalar
	 * binary conditions are AND/OR and go through short-circuit rewriting; a relational test on
	 * variable-length operands is lowered by the helper and then handled again; anything else
	 * becomes one IF control node.
	 */
	private void emitCondition(Expression cond, Conditional thenStmt, Conditional elseStmt, CompileContext ctx) {
		if (cond.isSpecial()) return;
		if (cond instanceof ListExpr2) cond = foldList((ListExpr2) cond, ctx);
		assert cond.isComposite();
		if (cond.isConstant()) {
			if (((BoolLiteral) cond).asBoolean())
				visit(thenStmt, ctx);
			else if (elseStmt != null)
				visit(elseStmt, ctx);
		}
		else {
			if (cond.isScalar()) {
				if (cond instanceof BinaryExpr) {
					emitBinaryCondition((BinaryExpr) cond, thenStmt, elseStmt, ctx);
				}
				else {
					emitBranch(cond, thenStmt, elseStmt, ctx);
				}
			}
			else if (cond.isRelational() && ((BinaryExpr) cond).getOperandType().isVariableLength()) {
				emitBinaryBranch((BinaryExpr) cond, thenStmt, elseStmt, ctx);
			}
			else {
				emitBranch(cond, thenStmt, elseStmt, ctx);
			}
		}
	}

	/**
	 * Rewrites short-circuit logic into nested ifs inside a list labelled with a fresh id. For AND
	 * the tree is "if (left) if (right) then" with the else code appended after it; the then code
	 * is followed by a jump to id unless it already ends in a terminal statement, so reaching the
	 * end of then leaves the labelled list before the else code. OR is the mirror image using the
	 * negated operands, with the else code ending in the jump and the then code appended. Other
	 * operators emit nothing.
	 */
	private void emitBinaryCondition(BinaryExpr expr, Conditional thenStmt, Conditional elseStmt, CompileContext ctx) {
		assert expr.isScalar();
		Expression left = expr.getLeft();
		Expression right = expr.getRight();
		String id;
		IfStatement ifStmt2;
		IfStatement ifStmt1;
		ListExpr trail;
		switch (expr.getOp()) {
			case AND:
				id = ((VisitContext) ctx).uniqueName("$and$");
				if (thenStmt == null)
					thenStmt = new Identifier(id);
				else if (!thenStmt.isTerminal())
					thenStmt = new ListExpr(
							thenStmt, new Identifier(id));

				ifStmt2 = new IfStatement(right, thenStmt);
				ifStmt1 = new IfStatement(left, ifStmt2);
				trail = new ListExpr(id, ifStmt1);
				if (elseStmt != null) trail.add(elseStmt);
				visit(trail, ctx);
				break;

			case OR:
				id = ((VisitContext) ctx).uniqueName("$or$");
				if (elseStmt == null)
					elseStmt = new Identifier(id);
				else if (!elseStmt.isTerminal())
					elseStmt = new ListExpr(
							elseStmt, new Identifier(id));

				ifStmt2 = new IfStatement(ctx.exprs.not(right), elseStmt);
				ifStmt1 = new IfStatement(ctx.exprs.not(left), ifStmt2);
				trail = new ListExpr(id, ifStmt1);
				trail.add(thenStmt);
				visit(trail, ctx);
				break;

			default:
				break;
		}
	}

	/**
	 * The test is attached to an IF control node, and enterTarget(node, true) opens the frame for
	 * the then code. With an else branch, that frame is closed and popped before enterTarget(node,
	 * false) opens the else frame. The final popFrame closes whichever frame is still open, so the
	 * pushes and pops stay balanced in both cases.
	 */
	private void emitBranch(Expression cond, Conditional thenStmt, Conditional elseStmt, CompileContext ctx) {
		AbstractInstruction op = conditionOf(cond, ctx);
		GraphNode node = ctx.graph.newControlNode(BlockKind.IF, op);
		ctx.addNode(node);
		ctx.enterTarget(node, true);
		visit(thenStmt, ctx);
		if (elseStmt != null) {
			ctx.closeBlock();
			ctx.popFrame();
			ctx.enterTarget(node, false);
			visit(elseStmt, ctx);
		}

		ctx.popFrame();
	}

	/**
	 * The helper turns the comparison of variable-length operands into an expression emitCondition
	 * can branch on.
	 */
	private void emitBinaryBranch(BinaryExpr tester, Conditional thenStmt, Conditional elseStmt, CompileContext ctx) {
		Expression cmp = nodeBuilder.lowerCompare(tester, ctx);
		emitCondition(cmp, thenStmt, elseStmt, ctx);
	}

	/**
	 * Arguments are the test and the two alternatives; the call itself is the result.
	 */
	private void emitIif(FunctionCall call, CompileContext ctx) {
		emitQuad(call, call.getArg(0), call.getArg(1), call.getArg(2), ctx);
	}

	/**
	 * Compiles a branch-free choice as one select instruction. A scalar test is first turned into
	 * a comparison with FALSE. All four operands are emitted as slots; emitting them may change
	 * ctx.destination, so the declaration captured beforehand is put back in finally. The result
	 * then goes through emitResult.
	 */
	private void emitQuad(Expression dest, Expression test, Expression src1, Expression src2, CompileContext ctx) {
		assert test.isComposite();
		if (test.isScalar()) test = ctx.exprs.toComparison(test, BoolLiteral.FALSE);
		assert test.isRelational();
		BinaryExpr tester = (BinaryExpr) test;
		BaseExpr2 temp = ctx.currentDecl();
		int source1;
		int source2;
		int dest1;
		int dest2;
		try {
			source1 = emitIndexed(tester.getLeft(), ctx);
			source2 = emitIndexed(tester.getRight(), ctx);
			dest1 = emitIndexed(src1, ctx);
			dest2 = emitIndexed(src2, ctx);
		}
		finally {
			ctx.destination = temp;
		}

		AddressMode destMode = ctx.modeOf(ctx.destination);

		AbstractInstruction op = ctx.instrs.select(
				tester.getOp(), tester.getOperandType(),
				source1, ctx.modeOf(tester.getLeft()),
				source2, ctx.modeOf(tester.getRight()),
				dest1, ctx.modeOf(src1),
				dest2, ctx.modeOf(src2),
				destMode
		);

		emitResult(dest, op, ctx);
		ctx.numbering.slotOf(dest);
	}


	/**
	 * The address is emitted before the value; the write goes to the context's write port.
	 */
	private void emitRegisterWrite(Expression address, Expression value, Span span, CompileContext ctx) {
		AbstractInstruction op = ctx.instrs.write(
				ctx.writePort(),
				emitIndexed(address, ctx),
				emitIndexed(value, ctx)
		);

		op.setSpan(span);
		ctx.addNode(ctx.graph.build(op));
	}

	/**
	 * Builds "label: if (term) if (cond) { body; jump label } action", so action runs only when
	 * term or cond is false. emitLogicalValue uses it to materialise a boolean.
	 */
	private void emitLoopCheck(String newLoop, Expression term, Expression cond,
			   Statement body, Conditional action, CompileContext ctx) {
		IfStatement sub1 = new IfStatement(cond, new ListExpr(body, new Identifier(newLoop)));
		IfStatement sub2 = new IfStatement(term, sub1);
		visit(new ListExpr(newLoop, sub2, action), ctx);
	}

	/**
	 * NOT x is tested by comparing x with zero using NEQ, in line with the inverted comparisons of
	 * conditionOf.
	 */
	private AbstractInstruction negatedTest(UnaryExpr tester, CompileContext ctx) {
		assert tester.getOp() == UnaryOp.NOT;
		assert tester.getOperand().isComposite();
		int arg1 = emitIndexed(tester.getOperand(), ctx);
		int cmp = zeroSlot(tester.getOperandType(), ctx);
		AbstractInstruction op = ctx.instrs.compare(
				BinaryOp.NEQ,
				tester.getOperandType(), arg1, ctx.modeOf(tester.getOperand()), cmp, AddressMode.DIRECT
		);
		return(op);
	}

	/**
	 * Stores the boolean result of AND/OR into a pending variable through emitLoopCheck. AND sets
	 * true only when both sides hold and false otherwise. OR negates both sides: when !left and
	 * !right both hold it sets false, otherwise true; for example with left true, !left fails and
	 * the action sets true.
	 */
	private void emitLogicalValue(BinaryExpr expr, CompileContext ctx) {
		assert expr.getType().isBoolean();
		BaseExpr2 value = ((VisitContext) ctx).makePending(expr);

		Expression left = expr.getLeft();
		Expression right = expr.getRight();
		String unique;

		switch (expr.getOp()) {
			case AND:
				unique = ((VisitContext) ctx).uniqueName("$and$");
				emitLoopCheck(unique, left, right, ctx.exprs.assign(value, ctx.exprs.trueLiteral()), ctx.exprs.assign(value, ctx.exprs.falseLiteral()), ctx);
				break;

			case OR:
				unique = ((VisitContext) ctx).uniqueName("$or$");
				Expression nLeft = ctx.exprs.not(left);
				Expression nRight = ctx.exprs.not(right);
				emitLoopCheck(unique, nLeft, nRight, ctx.exprs.assign(value, ctx.exprs.falseLiteral()), ctx.exprs.assign(value, ctx.exprs.trueLiteral()), ctx);
				break;

			default:
				break;
		}
	}

	/**
	 * Builds a printf-style log. Literal strings go into the format text with '%' doubled; every
	 * other argument adds a %type% placeholder and one slot per word, and a variable-length
	 * argument contributes one slot per element. The first slot is always the constant one.
	 */
	private void emitLog(FPGALogLevel level, Expression[] args, Span span, CompileContext ctx) {
		StringBuilder sb = new StringBuilder(256);
		IntStack outSlots = new IntStack(args.length + 1);
		ObjectArrayList outModes = new ObjectArrayList(AddressMode.class, args.length + 1);


		outSlots.append(emitOperand(ctx.exprs.constantOne(), ctx));
		outModes.add(AddressMode.DIRECT);
		for (Expression arg : args) {
			if (arg instanceof StringValue) {
				sb.append(((StringValue) arg).asString().replace("%", "%%"));
				continue;
			}
			// An argument with no storage location is first assigned to a temporary so it can be
			// read as an operand.
			if (!(arg instanceof BaseExpr2)) {
				TempVariable temp = new TempVariable(arg, false);
				emitAssignment(temp, arg, null, ctx);
				arg = temp;
			}
			String typeDesc = ctx.slots.nameOf(arg.getType());
			sb.append('%');
			sb.append(typeDesc);
			sb.append('%');
			if (arg.getType().isVariableLength()) {
				int length = ctx.width((Typed) arg);
				for (int i = 0; i < length; i++) {
					int var = emitOperand((Expression) nodeBuilder.elementAt(arg, i, ctx), ctx);
					outSlots.append(var);
					outModes.add(ctx.slotMode(var));
				}
			}
			else {
				int var = emitOperand(arg, ctx);
				outSlots.append(var);
				outModes.add(ctx.slotMode(var));
			}
		}

		// the slot list is padded to an odd length
		if ((outSlots.size() % 2) == 0) {
			outSlots.append(zeroSlot(ctx.types.baseType(), ctx));
			outModes.add(AddressMode.DIRECT);
		}

		// ctx.slots.log registers the format text, the slot count and the source line and returns
		// a number that is loaded as a literal operand; a range failure from that registration is
		// reported against the call's span.
		try {
			int extraSlot = ctx.numbering.slotOf(LongLiteral.of(ctx.slots.log(level, sb.toString(), outSlots.size(), span.line())));
			AbstractInstruction ins = ctx.instrs.log(
					ctx.printfOpcode,
					extraSlot, outSlots.toArray(true),
					(AddressMode[]) outModes.toArray()
			);
			ins.setSpan(span);
			ctx.addNode(ctx.graph.build(ins));
		}
		catch (alloc.Span ex) {
			ctx.reporter.reportCodeOnly(ex.getStart(), ex.getEnd(), span);
		}
	}

	/**
	 * Rewritten as a chain of GT selections assigned to a pending variable; the enclosing span is
	 * used when one is active, otherwise the call's span.
	 */
	private void emitMax(FunctionCall call, CompileContext ctx)
		{emitAssignment(((VisitContext) ctx).makePending(call), foldChain(call.getFunction(), BinaryOp.GT, call.getOperands(), call.getSpan(), ctx), ctx.span != null ? ctx.span : call.getSpan(), ctx);}


	/**
	 * Same as emitMax, with LT choosing the smaller operand.
	 */
	private void emitMin(FunctionCall call, CompileContext ctx)
		{emitAssignment(((VisitContext) ctx).makePending(call), foldChain(call.getFunction(), BinaryOp.LT, call.getOperands(), call.getSpan(), ctx), ctx.span != null ? ctx.span : call.getSpan(), ctx);}

	/**
	 * Reduces the operands to one nested conditional that picks the left or the right operand by
	 * the comparison bop. A single variable-length operand is split into its elements; otherwise
	 * at least two operands are required.
	 */
	private Expression foldChain(TimeWindowOp op, BinaryOp bop, Expression[] parts, Span span, CompileContext ctx) {
		List<Expression> list;
		if ((parts.length == 1) && parts[0].getType().isVariableLength()) {
			Expression big = parts[0];
			ArrayType arrayType = (ArrayType) big.getType();
			list = new ArrayList<>(arrayType.getLength());
			for (int i = 0; i < arrayType.getLength(); i++) {
				list.add(ctx.exprs.element(big, i, span));
			}
		}
		else {
			assert parts.length > 1;
			list = new ArrayList<>(Arrays.asList(parts));
		}

		// pairwise reduction until a single expression is left
		while (list.size() > 1) {
			List<Expression> newList = new ArrayList<>((list.size() / 2) + 1);
			int i = 0;
			while (i < (list.size() - 1)) {
				Expression left = list.get(i);
				Expression right = list.get(i + 1);

				Expression leftValue = left;
				Expression rightValue = right;

				// An operand that is neither a reference nor a constant is assigned to a temporary
				// inside the comparison and the selection reads the temporary, so the operand is
				// evaluated once.
				if (!(left.isReference() || left.isConstant())) {
					TempVariable tempLeft = new TempVariable(left, true);
					left = ctx.exprs.assignExpr(tempLeft, left, span);
					leftValue = tempLeft;
				}
				if (!(right.isReference() || right.isConstant())) {
					TempVariable tempRight = new TempVariable(right, true);
					right = ctx.exprs.assignExpr(tempRight, right, span);
					rightValue = tempRight;
				}

				Expression value = ctx.exprs.binary(bop,
						left,
						right,
						span);

				newList.add(ctx.exprs.conditional(value, leftValue, rightValue, span));
				i += 2;
			}

			if (i < list.size()) {
				assert i == (list.size() - 1);
				newList.add(list.get(i));
			}
			list = newList;
		}

		return(list.get(0));
	}

	/**
	 * Builds the rounding arithmetic as an expression and visits it: convert((x + 10^-scaleDigits)
	 * / steps) to the base type, then multiply by steps. BigDecimal.valueOf(1, 2) is 0.01, so with
	 * two scale digits x is first raised by 0.01. Only money results are expected.
	 */
	private void emitMroundMoney(FunctionCall call, CompileContext ctx) {
		switch (call.getType().getKind()) {
			case MONEY:
				Expression expr = call.getArg(0);
				Expression steps = call.getArg(1);
				visit(
					ctx.exprs.mul(
							ctx.exprs.convert(
									ctx.exprs.div(
											ctx.exprs.add(
													expr,
													DecimalConstant.fromDecimal(BigDecimal.valueOf(1L, ctx.scaleDigits()), expr.getType()),
													call.getSpan()
											),
											steps, call.getSpan()
									),
									ctx.types.baseType(),
									false,
									null,
									call.getSpan()
							),
							steps,
							call.getSpan()
					),
					ctx
				);
				break;

			default:
				assert false : call.getType();
				break;
		}
	}

	/**
	 * Argument 0 names the session through a phantom node and argument 1 is the literal index of
	 * the endpoint to open.
	 */
	private void emitOpenSocket(FunctionCall call, CompileContext ctx) {
		PhantomNode valueNode = (PhantomNode) call.getArg(0);
		Session session = valueNode.getSession();

		LongLiteral socketLit = (LongLiteral) call.getArg(1);
		int rank = slotOfEndpoint(session, socketLit, ctx);
		emitSocketOpen(session, rank, call.getSpan(), ctx);
	}

	/**
	 * The handle variable is set to the endpoint slot and the state variable to STATE_CONNECTING
	 * before the control instruction is added, so both are written ahead of the open request. An
	 * acceptor session gets the listen code, any other the connect code.
	 */
	private void emitSocketOpen(Session session, int slot, Span span, CompileContext ctx) {
		int handle = emitIndexed(ctx.exprs.variableRef(ctx.context.getBinding(SocketKeys.handleName(session))), ctx);
		emitIndexStoreSlots(handle, slot, span, ctx);
		emitDirect(ctx.exprs.variableRef(ctx.context.getBinding(SocketKeys.stateName(session))), SocketKeys.STATE_CONNECTING, span, ctx);
		AbstractInstruction ins = ctx.instrs.socketControl(
				ctx.portOf(slot),
				slot,
				emitIndexed(session.isAcceptor() ? SOCKET_LISTEN : SOCKET_CONNECT, ctx)
		);
		ins.setSpan(span);
		ctx.addNode(ctx.graph.build(ins));
	}


	/**
	 * Constant addresses use the base class's numbered slot; any other address is computed at run
	 * time through emitIndirect.
	 */
	@Override
	protected int emitIndexed(Expression target, CompileContext ctx) {
		if (ctx.env.isConstant(target)) {
			return(super.emitIndexed(target, ctx));
		}
		return(emitIndirect(target, ctx));
	}


	/**
	 * Removes comparisons of a composite expression with a boolean literal on either side: x ==
	 * true and x != false become x, x == false and x != true become the negation of x. Anything
	 * else is returned unchanged, and callers detect a rewrite by identity.
	 */
	private Expression simplifyComparison(BinaryExpr tester, CompileContext ctx) {
		Expression left = tester.getLeft();
		Expression right = tester.getRight();

		switch (tester.getOp()) {
			case EQ:
				if (left.isComposite()) {
					if (right.isTrueConstant()) return(left);
					else if (right.isFalseConstant()) return(left.negate());
					else break;
				}
				else if (right.isComposite()) {
					if (left.isTrueConstant()) return(right);
					else if (left.isFalseConstant()) return(right.negate());
					else break;
				}
				else break;

			case NEQ:
				if (left.isComposite()) {
					if (right.isTrueConstant()) return(left.negate());
					else if (right.isFalseConstant()) return(left);
					else break;
				}
				else if (right.isComposite()) {
					if (left.isTrueConstant()) return(right.negate());
					else if (left.isFalseConstant()) return(right);
					else break;
				}
				else break;

			default:
				break;
		}

		return(tester);
	}

	/**
	 * Builds a two-row operand table: row 0 holds the slot of each argument's data, row 1 its size
	 * from DataSchema, with one address mode per argument. Index and type information comes from
	 * the helper's operand spec.
	 */
	private void emitPackBytes(FunctionCall call, CompileContext ctx) {
		int source[][] = new int[2][call.getArgCount()];
		AddressMode[] modes = new AddressMode[call.getArgCount()];

		for (int i = 0; i < call.getArgCount(); i++) {
			Expression arg = call.getArg(i);
			Expression value = DataSchema.getData(arg);
			source[0][i] = emitOperand(value, ctx);
			modes[i] = ctx.modeOf(value);
			source[1][i] = DataSchema.getSize(arg);
		}

		OperandSpec spec = nodeBuilder.buildOperandSpec(call, ctx);
		AbstractInstruction op = ctx.instrs.packBytes(source, modes, spec.indices, spec.types);
		ctx.addNode(ctx.graph.build(op));
	}

	/**
	 * Returns the true and false labels, defaulting to "true" and "false"; "yes/no" and "y/n"
	 * replace both. Any other text is reported and the defaults stay.
	 */
	private String[] resolveLabels(StringValue label, CompileContext ctx) {
		String[] scopeNames = new String[]{"true", "false"};
		if (label != null) {
			switch (label.getText()) {
				case "true/false":
					break;

				case "yes/no":
					scopeNames[0] = "yes";
					scopeNames[1] = "no";
					break;

				case "y/n":
					scopeNames[0] = "y";
					scopeNames[1] = "n";
					break;

				default:
					ctx.reporter.reportTree(label);
					break;
			}
		}
		return(scopeNames);
	}

	@SneakyThrows
	private void emitPrintf(FunctionCall call, CompileContext ctx) {
		try {
			// Parsing validates the format text; its result is not used.
			FormatSpec.parse(call.getArg(0).toString());
			int length = (int) call.getArg(2).getBinding().isRecursive();
			int lengthShift = (int) call.getArg(3).getBinding().isRecursive();
			// Example: a lengthShift of 4 gives 12 padding positions, and any lengthShift of 16 or
			// more gives none.
			int padCount = Math.max(0, 16 - lengthShift);
			assert padCount < 16;

			Expression value = call.getArg(1);
			int source = emitIndexed(value, ctx);
			AddressMode sourceMode = ctx.modeOf(value);

			Expression dest = ((VisitContext) ctx).resolveExpr(call);
			AddressMode destMode = ctx.modeOf(dest);

			int bytes = ctx.width((Typed) dest);
			ArrayType destType = new ArrayType(ctx.types.baseType(), bytes);
			dest = ctx.exprs.reshape(dest, destType);

			// One instruction per destination word. The shift in the low bits starts at 24 -
			// (length + lengthShift) and grows by the word size for each following word; for
			// example length 10 and lengthShift 4 start at 10.
			int byteShift = 24 - (length + lengthShift);
			assert ((value.getType().isInteger()) || (value.getType().isMoney()));
			// bit 9 marks money values, the padding count starts at bit 5
			int cmd = ((padCount << 5)) | (value.getType().isMoney() ? 1 << 9 : 0);

			for (int i = 0; i < bytes; i++) {
				assert byteShift < 32;
				AbstractInstruction instr = ctx.instrs.printfDigits(source, sourceMode, cmd | byteShift, destMode);

				byteShift += ctx.types.wordSize();
				emitResult(ctx.exprs.element(dest, i), instr, ctx);
			}
		}
		catch (IllegalConversionException | MissingConversionException ex) {
			throw new SliceException(ex);
		}
	}

	/**
	 * A comparison with a boolean literal is first simplified and handled through conditionOf.
	 * Otherwise both operands are emitted, left first, and compared with the inverted operator, as
	 * the other branch tests do.
	 */
	private AbstractInstruction emitRelational(BinaryExpr test, CompileContext ctx) {
		Expression converted = simplifyComparison(test, ctx);
		if (converted != test)
			return(conditionOf(converted, ctx));

		assert test.isRelational();
		int op1 = emitOperand(test.getLeft(), ctx);
		assert op1 != 0;
		AddressMode leftMode = ctx.slotMode(op1);
		int op2 = emitOperand(test.getRight(), ctx);
		assert op2 != 0;
		AddressMode rightMode = ctx.slotMode(op2);
		DataType type = test.getOperandType();
		assert test.getOp().isComparison();
		return(ctx.instrs.compare(test.getOp().invert(), type, op1, leftMode, op2, rightMode));
	}

	/**
	 * The body is rewritten by a CallSiteVisitor that knows the scope label and the break label;
	 * the rewritten body is returned.
	 */
	private Conditional wrapScope(String id, String break_id, Conditional body, CompileContext ctx)
		{return(new CallSiteVisitor(this, id, ctx, break_id).visit(body, null));}

	/**
	 * With a delay argument the time is an expression built by TimeUnits.delayBy; without one it
	 * is a constant derived from the timer variable's own value. The timer's bound index selects
	 * both the timer operand and its port.
	 */
	private void emitSchedule(FunctionCall call, CompileContext ctx) {
		ScalarVariable timer = (ScalarVariable)
				((VariableRef) call.getArg(0)).getVariable();
		Expression time;
		if (call.getArgCount() > 1) {
			time = TimeUnits.delayBy(ctx.exprs, call.getArg(1), ctx.slots.getTime());
		}
		else {
			time = LongLiteral.of(TimeUnits.cycleOffset(timer.getValue(), ctx.slots.getTime()));
		}

		int timerRank = emitIndexed(LongLiteral.of(ctx.slots.bind(timer)), ctx);
		int timeSlot = emitIndexed(time, ctx);
		AbstractInstruction ins = ctx.instrs.setTimer(ctx.timerPortOf(timerRank), timerRank, timeSlot);
		ctx.addNode(ctx.graph.build(ins));
	}

	/**
	 * Writes a constant filter value into every field range the endpoint's lookup lists for it.
	 * Nothing is written when the endpoint has no lookup. The value is coerced to the field's
	 * kind, and each range gets one DATA-stage register write per word, addressed by endpoint
	 * slot, field and word offset.
	 */
	private void emitFilterValue(FunctionCall call, MessageFilter filter, String value, SessionConfig config, CompileContext ctx) {
		int slot = ctx.slots.lookup(config.getPrimaryEndpoint());
		Lookup fields = ctx.slots.getSymbol(slot);
		if (fields == null) {
			assert false;
			return;
		}

		DataType type = fields.findKind(value);
		Expression indexed = ctx.exprs.coerce(call.getArg(2), type, true);
		int sourceLength = ctx.widthOf(call.getArg(2).getType());
		for (FieldRange iv : (Collection<FieldRange>) fields.findCollection(value)) {
			int length = Math.min(sourceLength, iv.getCount());
			if (length > 1) {
				ArrayType arrayType = new ArrayType(ctx.types.baseType(), iv.getCount());
				Expression array = ctx.exprs.reshape(indexed, arrayType);

				for (int i = 0; i < iv.getCount(); i++) {
					long setRef = OpcodeBits.encodeStage(slot, iv.getField(), iv.getOffset() + i, Stage.DATA);
					Expression word = ctx.exprs.slice(array, ctx.types.baseType(), i);
					emitRegisterWrite(LongLiteral.of(setRef), word, call.getSpan(), ctx);
				}
			}
			else {
				long setRef = OpcodeBits.encodeStage(slot, iv.getField(), iv.getOffset(), Stage.DATA);
				emitRegisterWrite(LongLiteral.of(setRef), indexed, call.getSpan(), ctx);
			}

			// Range words beyond the source width are written with zero.
			for (int i = length; i < iv.getCount(); i++) {
				long setRef = OpcodeBits.encodeStage(slot, iv.getField(), iv.getOffset() + i, Stage.DATA);
				emitRegisterWrite(LongLiteral.of(setRef), zeroValue(ctx.types.baseType(), ctx), call.getSpan(), ctx);
			}
		}
	}

	/**
	 * Both address and value come straight from the call arguments.
	 */
	private void emitSetFilter(FunctionCall call, CompileContext ctx) {
		emitRegisterWrite(call.getArg(0), call.getArg(1), call.getSpan(), ctx);
	}

	/**
	 * Requires a filter with fields and a constant string argument that the filter accepts; each
	 * failed check is reported and nothing is written. Writes are emitted only for FastSession
	 * sources, for the primary and then the peer configuration. A source without a filter is
	 * reported as missing one.
	 */
	private void emitSetFilterValue(FunctionCall call, CompileContext ctx) {
		ValueSource source = (ValueSource) ((VariableRef) call.getArg(0)).getVariable();
		MessageFilter filter = source.getFilter();
		if (filter != null && filter.getFields() != null) {
			Expression arg = call.getArg(1);
			assert arg.getType().isString();
			if (!arg.isConstant()) {
				ctx.reporter.reportNonConstantValue(arg.getSpan());
				return;
			}

			String value = (String) ((Value) arg).getValue();
			if (!filter.accepts(value)) {
				ctx.reporter.reportUnknownValue(value, source.getName(), arg.getSpan());
				return;
			}

			if (source.getSourceRef() instanceof FastSession) {
				FastSession fast = (FastSession) source.getSourceRef();
				emitFilterValue(call, filter, value, fast.getConfig(), ctx);
				if (fast.getPeerConfig() != null) {
					emitFilterValue(call, filter, value, fast.getPeerConfig(), ctx);
				}
			}
			return;
		}

		ctx.reporter.reportMissingFilter(source.getName(), call.getSpan());
	}

	/**
	 * One square-root instruction; its result goes through emitResult.
	 */
	private void emitSqrt(FunctionCall call, CompileContext ctx) {
		int arg = emitOperand(call.getArg(0), ctx);
		emitResult(call, ctx.instrs.sqrt(arg, ctx.modeOf(call.getArg(0)), ctx.modeOf(ctx.destination)), ctx);
	}

	/**
	 * A FAST session is started by setting its endpoint bits; any other session opens the socket
	 * of its primary endpoint. A session without configuration emits nothing.
	 */
	private void emitStartAdapter(FunctionCall call, CompileContext ctx) {
		PhantomNode nameNode = (PhantomNode) call.getArg(0);
		Session session = nameNode.getSession();
		if (session.getFormat() == EncodingType.FAST) {
			emitFastSession((FastSession) session, call.getSpan(), ctx);
		}
		else {
			SessionConfig config = session.getConfig();
			if (config != null) {
				int slot = emitIndexed(LongLiteral.of(ctx.slots.resolve(config.getPrimaryEndpoint())), ctx);
				emitSocketOpen(session, slot, call.getSpan(), ctx);
			}
		}
	}

	private void emitFastSession(FastSession session, Span span, CompileContext ctx) {
		emitSessionBit(session.getConfig(), span, ctx);
		if (session.getPeerConfig() != null) {
			emitSessionBit(session.getPeerConfig(), span, ctx);
		}
	}

	/**
	 * Example: endpoint index 3 writes the value 8. Java uses only the low five bits of an int
	 * shift count, so an index of 33 gives the same bit as index 1.
	 */
	private void emitSessionBit(SessionConfig config, Span span, CompileContext ctx) {
		int bit = 1 << ctx.slots.lookup(config.getPrimaryEndpoint());
		emitRegisterWrite(
				FAST_START_ADDRESS,
				LongLiteral.of(bit),
				span,
				ctx
		);
	}

	/**
	 * Non-FAST sessions close the socket of their primary endpoint.
	 */
	private void emitStopAdapter(FunctionCall call, CompileContext ctx) {
		PhantomNode nameNode = (PhantomNode) call.getArg(0);
		Session session = nameNode.getSession();
		if (session.getFormat() == EncodingType.FAST) {
			assert false;
		}
		else {
			SessionConfig config = session.getConfig();
			int slot = emitIndexed(LongLiteral.of(ctx.slots.resolve(config.getPrimaryEndpoint())), ctx);
			emitSocketClose(slot, call.getSpan(), ctx);
		}
	}

	/**
	 * The balanced sum is assigned to a pending variable that stands for the call's result.
	 */
	private void emitSum(FunctionCall call, CompileContext ctx) {
		BaseExpr2 dest = ((VisitContext) ctx).makePending(call);
		Expression arg = foldSum(call.getOperands(), call.getSpan(), ctx);
		emitAssignment(dest, arg, null, ctx);
	}

	/**
	 * Same splitting and pairing as foldChain, with addition instead of selection: [a,b,c,d,e]
	 * becomes [a+b, c+d, e], then [(a+b)+(c+d), e], then one sum.
	 */
	private Expression foldSum(Expression[] values, Span span, CompileContext ctx) {
		List<Expression> list;
		if ((values.length == 1) && values[0].getType().isVariableLength()) {
			Expression big = values[0];
			ArrayType arrayType = (ArrayType) big.getType();
			list = new ArrayList<>(arrayType.getLength());
			for (int i = 0; i < arrayType.getLength(); i++) {
				list.add(ctx.exprs.element(big, i, span));
			}
		}
		else {
			assert values.length > 1;
			list = new ArrayList<>(Arrays.asList(values));
		}

		// pairwise reduction until a single expression is left
		while (list.size() > 1) {
			List<Expression> newList = new ArrayList<>((list.size() / 2) + 1);
			int i = 0;
			while (i < (list.size() - 1)) {
				Expression left = list.get(i);
				Expression right = list.get(i + 1);
				Expression value = ctx.exprs.add(left,
						right,
						span);
				newList.add(value);
				i += 2;
			}

			if (i < list.size()) {
				assert i == (list.size() - 1);
				newList.add(list.get(i));
			}
			list = newList;
		}

		return(list.get(0));
	}

	/**
	 * Both operands are emitted in argument order and exchanged by one instruction.
	 */
	private void emitSwap(FunctionCall call, CompileContext ctx) {
		int arg1 = emitOperand(call.getArg(0), ctx);
		AddressMode mode1 = ctx.slotMode(arg1);
		int lvar = emitOperand(call.getArg(1), ctx);
		AddressMode mode2 = ctx.slotMode(lvar);
		AbstractInstruction op = ctx.instrs.swap(arg1, mode1, lvar, mode2);
		op.setSpan(call.getSpan());
		ctx.addNode(ctx.graph.build(op));
	}

	/**
	 * Same operand handling as emitQuad, but the swapIf instruction has no destination and is
	 * added to the graph directly instead of going through emitResult.
	 */
	private void emitIfCore(FunctionCall dest, Expression test, Expression src1, Expression src2, CompileContext ctx) {
		assert test.isComposite();
		if (test.isScalar()) test = ctx.exprs.toComparison(test, BoolLiteral.FALSE);
		assert test.isRelational();
		BinaryExpr tester = (BinaryExpr) test;
		BaseExpr2 temp = ctx.currentDecl();
		int source1;
		int source2;
		int dest1;
		int dest2;
		try {
			source1 = emitIndexed(tester.getLeft(), ctx);
			source2 = emitIndexed(tester.getRight(), ctx);
			dest1 = emitIndexed(src1, ctx);
			dest2 = emitIndexed(src2, ctx);
		}
		finally {
			ctx.destination = temp;
		}

		AbstractInstruction op = ctx.instrs.swapIf(
				tester.getOp(), tester.getOperandType(),
				source1, ctx.modeOf(tester.getLeft()),
				source2, ctx.modeOf(tester.getRight()),
				dest1, ctx.modeOf(src1),
				dest2, ctx.modeOf(src2)
		);
		op.setSpan(dest.getSpan());
		ctx.addNode(ctx.graph.build(op));
		ctx.numbering.slotOf(dest);
	}

	private void emitSwapIf(FunctionCall call, CompileContext ctx) {
		assert call.getArg(0).isComposite();
		emitIfCore(call, call.getArg(0), call.getArg(1), call.getArg(2), ctx);
	}

	/**
	 * Flattens the operands into one slot array: five scalar operands, then eight elements from
	 * each of three arrays, plus a fourth array when the call has time values. That gives 5 + 3 *
	 * 8 = 29 slots, or 37 with time values.
	 */
	private void emitTimeWindow(FunctionCall call, CompileContext ctx) {
		boolean withTV = TimeWindowOps.hasTimeValues(call);
		final int set_size = 8;

		Expression[] operands = call.getOperands();
		int[] exprs = new int[5 + ((withTV ? 4 : 3) * set_size)];
		int argIndex = 0;

		for (int i = 0; i < 5; i++) {
			exprs[i] = emitIndexed(operands[i], ctx);
			argIndex++;
		}

		int arrayBase = 5;
		for (int i = 0; i < set_size; i++) {
			exprs[arrayBase++] = emitIndexed(ctx.exprs.element(operands[argIndex], i), ctx);
		}

		assert arrayBase == (5 + set_size);
		argIndex++;
		for (int i = 0; i < set_size; i++) {
			exprs[arrayBase++] = emitIndexed(ctx.exprs.element(operands[argIndex], i), ctx);
		}

		assert arrayBase == (5 + (2 * set_size));
		argIndex++;
		for (int i = 0; i < set_size; i++) {
			exprs[arrayBase++] = emitIndexed(ctx.exprs.element(operands[argIndex], i), ctx);
		}

		assert arrayBase == (5 + (3 * set_size));
		argIndex++;
		if (withTV) {
			for (int i = 0; i < set_size; i++) {
				exprs[arrayBase++] = emitIndexed(ctx.exprs.element(operands[argIndex], i), ctx);
			}
		}

		AbstractInstruction ins = ctx.instrs.timeWindow(call.getFunction(), exprs);
		ctx.addNode(ctx.graph.build(ins));
	}

	/**
	 * Assigns each element of the constructed value to the matching slice of the current
	 * declaration; a fixed-length destination is first reshaped to the constructed type. The call
	 * is then recorded as sharing the constructed value's slot.
	 */
	@Override
	public boolean enter(ConstructorCall expr, CompileContext ctx) {
		Indexable c = expr.getValue();
		Expression dest = ctx.currentDecl();
		if (!dest.getType().isVariableLength()) {
			dest = ctx.exprs.reshape(dest, c.getType());
		}
		for (int i = 0; i < c.elementCount(); i++) {
			Expression value = c.getElement(i);
			emitAssignment((BaseExpr2) ctx.exprs.slice(dest, value.getType(), i), value, expr.getSpan(), ctx);
		}

		ctx.numbering.record(expr, c);
		return(false);
	}

	/**
	 * Only constant-address accesses are expected here; the base class does the work.
	 */
	@Override
	public boolean enter(ArrayAccess expr, CompileContext ctx) {
		assert ctx.env.isConstant(expr);
		return(super.enter(expr, ctx));
	}

	/**
	 * Later reads of the assignment expression resolve to the target's slot.
	 */
	@Override
	public boolean enter(AssignExpr expr, CompileContext ctx) {
		emitRowAssign(expr, ctx);
		ctx.numbering.record(expr, expr.getTarget());
		return(false);
	}

	/**
	 * Scalar binary expressions are AND/OR and are materialised by emitLogicalValue. For strings
	 * only ADD produces code. A variable-length comparison becomes a branch storing true or false
	 * into a pending variable. A fixed comparison with a boolean literal is simplified and visited
	 * again; everything else becomes one binary instruction.
	 */
	@Override
	public boolean enter(BinaryExpr expr, CompileContext ctx) {
		if (expr.isScalar()) {
			emitLogicalValue(expr, ctx);
			return(false);
		}

		DataType operandType = expr.getOperandType();
		if (expr.getType().isString()) {
			switch (expr.getOp()) {
				case ADD:
					nodeBuilder.emitBinaryOp(expr, ctx);
					break;

				default:
					break;
			}

			return(false);
		}

		if (expr.isRelational()) {
			if (operandType.isVariableLength()) {
				BaseExpr2 value = ((VisitContext) ctx).makePending(expr);
				emitBinaryBranch(expr, ctx.exprs.assign(value, ctx.exprs.trueLiteral()), ctx.exprs.assign(value, ctx.exprs.falseLiteral()), ctx);
				return(false);
			}
			else {
				Expression test = simplifyComparison(expr, ctx);
				if (test != expr) {
					visit(test, ctx);
					return(false);
				}
			}
		}

		Expression left = expr.getLeft();
		Expression right = expr.getRight();
		emitResult(expr, emitBinaryOp(expr.getOp(), operandType, left, right, ctx), ctx);
		return(false);
	}

	/**
	 * A boolean literal is replaced by its long constant the first time it is seen in the
	 * numbering; later visits find it already recorded and emit nothing.
	 */
	@Override
	public boolean enter(BoolLiteral expr, CompileContext ctx) {
		if (ctx.numbering.countOf(expr) == 0) {
			LongLiteral c = expr.asBoolean().booleanValue() ? ConstantFolder.trueValue : ConstantFolder.falseValue;
			visit((Expression) c, ctx);
			ctx.numbering.record(expr, c);
		}
		return(false);
	}

	/**
	 * Emits a jump to the named target, passing true as the flag; the NameNode callback passes
	 * false.
	 */
	@Override
	public boolean enter(Identifier expr, CompileContext ctx) {
		AbstractInstruction op = ctx.instrs.jump();
		op.setSpan(expr.getSpan());
		emitLoadNamed(op, expr.getName(), true, ctx);
		return(false);
	}

	/**
	 * Dispatches each built-in function to its emitter. SET_OUTPUT_SIZE emits no instruction and
	 * only stores its argument in pendingOutputs under the function's name,
	 * RESET_MESSAGE_FILTER_VALUE emits nothing, and a function not listed merely receives a slot
	 * number.
	 */
	@Override
	public boolean enter(FunctionCall call, CompileContext ctx) {
		TimeWindowOp op = call.getFunction();
		switch (op) {
			case ABS_INT64:
			case ABS_FLOAT64:
			case ABS_MONEY:
				emitStore(call, ctx);
				break;

			case IIF_INT64:
			case IIF_MONEY:
			case IIF_FLOAT64:
				emitIif(call, ctx);
				break;

			case GET_NANOTIME:
				emitResult(
						call,
						ctx.instrs.readNanotime(ctx.nanotimeSlot, ctx.modeOf(ctx.destination)),
						ctx
				);
				break;

			case SET_NANOTIME:
				int varValue = emitIndexed(call.getArg(0), ctx);
				AbstractInstruction ins = ctx.instrs.writeNanotime(ctx.nanotimeSlot, varValue);
				ctx.addNode(ctx.graph.build(ins));
				break;

			case OLDGROUPVAL:
				assert false;
				break;

			case MIN_INT64:
			case MIN_FLOAT64:
			case MIN_INT64_ARRAY:
			case MIN_FLOAT64_ARRAY:
				emitMin(call, ctx);
				break;

			case MAX_INT64:
			case MAX_FLOAT64:
			case MAX_INT64_ARRAY:
			case MAX_FLOAT64_ARRAY:
				emitMax(call, ctx);
				break;

			case SUM_INT64:
			case SUM_FLOAT64:
			case SUM_INT64_ARRAY:
			case SUM_FLOAT64_ARRAY:
				emitSum(call, ctx);
				break;

			case SQRT:
				emitSqrt(call, ctx);
				break;

			case STR_TRIM:
				nodeBuilder.emitSimple(call, ctx);
				break;

			case STR_RSHIFT:
				nodeBuilder.emitWithIndex(call, ctx);
				break;

			case FIX_MESSAGE:
				nodeBuilder.emitFixMessage(call, ctx);
				break;

			case START_ADAPTER:
				emitStartAdapter(call, ctx);
				break;

			case STOP_ADAPTER:
				emitStopAdapter(call, ctx);
				break;

			case OPEN_SOCKET:
				emitOpenSocket(call, ctx);
				break;

			case CLOSE_SOCKET:
				emitCloseSocket(call, ctx);
				break;

			case SCHEDULE_TIMER:
				emitSchedule(call, ctx);
				break;

			case CANCEL_TIMER:
				emitCancelTimer(call, ctx);
				break;

			case SET_OUTPUT_SIZE:
				assert op.isProcedure();
				ctx.pendingOutputs.put(TimeWindowOp.SET_OUTPUT_SIZE.getName(), call.getArg(0));
				break;

			case TIME_WINDOW_MAX_INT64:
			case TIME_WINDOW_MAX_TV_INT64:
			case TIME_WINDOW_MAX_FLOAT64:
			case TIME_WINDOW_MAX_TV_FLOAT64:
			case TIME_WINDOW_MIN_INT64:
			case TIME_WINDOW_MIN_TV_INT64:
			case TIME_WINDOW_MIN_FLOAT64:
			case TIME_WINDOW_MIN_TV_FLOAT64:
			case TIME_WINDOW_SUM_INT64:
			case TIME_WINDOW_SUM_TV_INT64:
			case TIME_WINDOW_SUM_FLOAT64:
			case TIME_WINDOW_SUM_TV_FLOAT64:
				emitTimeWindow(call, ctx);
				break;

			case LOG_DEBUG:
				emitLog(FPGALogLevel.DEBUG, call.getOperands(), call.getSpan(), ctx);
				break;

			case LOG_ERROR:
				emitLog(FPGALogLevel.ERROR, call.getOperands(), call.getSpan(), ctx);
				break;

			case LOG_INFO:
				emitLog(FPGALogLevel.INFO, call.getOperands(), call.getSpan(), ctx);
				break;

			case HASHTABLE_NEW:
				emitHashNew(call, ctx);
				break;

			case HASHTABLE_GET:
				emitHashGet(call, ctx);
				break;

			case HASHTABLE_PUT:
				emitHashPut(call, ctx);
				break;

			case SWAP:
				emitSwap(call, ctx);
				break;

			case SWAPIF:
				emitSwapIf(call, ctx);
				break;

			case SET_MESSAGE_FILTER:
				emitSetFilter(call, ctx);
				break;

			case COMMIT_MESSAGE_FILTER:
				emitCommitFilter(call, ctx);
				break;

			case SET_MESSAGE_FILTER_VALUE:
				emitSetFilterValue(call, ctx);
				break;

			case RESET_MESSAGE_FILTER_VALUE:
				break;

			case GET_CHIPID:
				emitResult(
						call,
						ctx.instrs.chipId(ctx.modeOf(ctx.destination)),
						ctx
				);
				break;

			case MROUND_MONEY:
				emitMroundMoney(call, ctx);
				break;

			case PACK_BYTES:
				emitPackBytes(call, ctx);
				break;

			case PRINTF:
				emitPrintf(call, ctx);
				break;

			default:
				ctx.numbering.slotOf(call);
				break;
		}

		return(false);
	}

	/**
	 * Handles casts in three directions: to string, from string, and between other types, where
	 * money conversions are rewritten into arithmetic on the raw value and visited again.
	 */
	@Override
	public boolean enter(CastExpression cast, CompileContext ctx) {
		DataType srcType = cast.getOperand().getType();
		DataType destType = cast.getType();

		if (destType.isString()) {
			// A boolean becomes a choice between the two label strings, the first label for true.
			if (srcType.isBoolean()) {
				String[] scopeNames = resolveLabels(cast.getTargetType(), ctx);
				Expression choice = ctx.exprs.conditional(
						cast.getOperand(),
						StringValue.of(scopeNames[0]),
						StringValue.of(scopeNames[1])
				);
				choice.setSpan(cast.getSpan());
				visit(choice, ctx);
				return(false);
			}

			int dest = emitOperand(cast.getOperand(), ctx);
			AddressMode destMode = ctx.modeOf(cast.getOperand());
			Expression value = ((VisitContext) ctx).resolveExpr(cast);
			assert value.getType().isString();
			DataType storeSize = ctx.types.baseType();
			StringType destStringType = (StringType) value.getType();
			StringValue label = cast.getTargetType();
			// A timestamp with a pattern is converted in 8-character chunks, one destination word
			// each; for example 20 characters give chunks 0 to 8, 8 to 16 and 16 to 20. A chunk
			// for which isInvalid returns true is masked into a temporary and then OR-ed with the
			// chunk's destination mask, which must be non-zero; other chunks are masked directly
			// and their destination mask must be zero.
			if ((label != null) && (srcType.getKind() == TypeKind.TIMESTAMP)) {
				PatternMaskCompiler timestamp = PatternMaskCompiler.compile(label.getText(), ctx.reporter);
				long[] sourceMasks = timestamp.getPatternBits();
				long[] destMasks = timestamp.getMaskBits();

				int argLength = Math.min(destStringType.getLength(), label.getLength());
				for (int step = 0, stepIndex = 0; step < argLength; step += 8, stepIndex++) {
					int mask1 = ctx.numbering.slotOf(LongLiteral.of(sourceMasks[stepIndex]));

					String sourceMask = label.getText().substring(step, Math.min(step + 8, argLength));
					final boolean process = PatternMaskCompiler.isInvalid(sourceMask);
					if (process) {
						AbstractInstruction opn = ctx.instrs.mask(
								dest, destMode,
								mask1, ctx.modeOf(ctx.destination)
						);
						opn.setSpan(cast.getSpan());
						VariableExpr temp = ctx.exprs.newTemp(StringType.withLength(ctx.byteSize(storeSize)), true);
						temp.setSpan(cast.getSpan());
						emitResult(temp, opn, ctx);
						int mask2 = ctx.numbering.slotOf(temp);
						assert destMasks[stepIndex] != 0;
						int mask3 = ctx.numbering.slotOf(LongLiteral.of(destMasks[stepIndex]));
						emitResult(
								ctx.exprs.slice(value, storeSize, stepIndex, cast.getSpan()),
								ctx.instrs.binary(
										BinaryOp.BIT_OR, storeSize,
										mask3, AddressMode.DIRECT,
										mask2, AddressMode.DIRECT, AddressMode.DIRECT
								),
								ctx
						);
					}
					else {
						assert destMasks[stepIndex] == 0;
						emitResult(
								ctx.exprs.slice(value, storeSize, stepIndex, cast.getSpan()),
								ctx.instrs.mask(
										dest, destMode,
										mask1, ctx.modeOf(ctx.destination)
								),
								ctx
						);
					}
				}
			}
			else {
				// Without a pattern one instruction is emitted per word, limited by the smaller of
				// the destination string's width and the source size fitted to words.
				int size = Math.min(ctx.widthOf(destStringType), ctx.types.fit(srcType.getSize()));
				for (int i = 0; i < size; i++) {
					AbstractInstruction opn = ctx.instrs.toStringWord(
							srcType, i, dest, destMode, ctx.modeOf(ctx.destination)
					);

					emitResult(
							ctx.exprs.slice(value, storeSize, i, cast.getSpan()),
							opn,
							ctx
					);
				}
			}
		}
		else if (srcType.isString()) {
			// A string becomes true only when it equals the first label.
			if (destType.isBoolean()) {
				String[] scopeNames = resolveLabels(cast.getTargetType(), ctx);
				Expression choice = ctx.exprs.eq(
						cast.getOperand(),
						StringValue.of(scopeNames[0]));

				choice = ctx.exprs.conditional(choice, BoolLiteral.TRUE, BoolLiteral.FALSE);

				choice.setSpan(cast.getSpan());
				visit(choice, ctx);
				return(false);
			}

			Expression src = cast.getOperand();

			if (!(src instanceof BaseExpr2)) {
				TempVariable temp = new TempVariable(src, true);
				emitAssignment(temp, src, null, ctx);
				src = temp;
			}
			DataType storeSize = ctx.types.baseType();
			int length = ((StringType) src.getType()).getLength();
			int wordSize = storeSize.getSizeIn(ctx.types, true);
			// The string is read as up to four words; unused words are filled with the slot of
			// falseHinted. Example: 13 characters with 8-byte words give 2 words, and words 2 and
			// 3 are filled.
			int wordCount = (length + storeSize.getSizeIn(ctx.types, true) - 1) / wordSize;

			int[] words = new int[4];
			for (int i = 0; i < wordCount; i++) {
				words[i] = emitOperand(ctx.exprs.slice(src, storeSize, i), ctx);
			}

			if (wordCount < words.length) {
				int zero = emitIndexed(ConstantFolder.falseHinted, ctx);
				for (int i = wordCount; i < words.length; i++)
					words[i] = zero;
			}

			// For a timestamp target the fourth word is replaced by the slot of the parsed
			// pattern's mask.
			if (destType.getKind() == TypeKind.TIMESTAMP) {
				PatternBitmask stringMask = PatternBitmask.parse(cast.getTargetType().getText(), ctx.reporter);

				int maskValue = ctx.numbering.slotOf(LongLiteral.of(stringMask.getMask()));
				words[3] = maskValue;
			}

			AbstractInstruction opn = ctx.instrs.fromStringWords(destType, words);

			assert opn != null;
			emitResult(cast, opn, ctx);
		}
		else {
			Expression converted;
			Expression result;
			switch ((ConversionType) cast.getOp()) {
				// The raw money value is reread as INT64, converted to floating point and
				// multiplied by 1 / scale; for example raw 1234 with scale 100 gives 12.34. Each
				// money rewrite records the cast as sharing the result's slot.
				case MONEY_TO_FLOAT32:
				case MONEY_TO_FLOAT64:
					assert DataType.FLOAT64_TYPE.getSizeIn(ctx.types, true) == DataType.INT64_TYPE.getSizeIn(ctx.types, true);
					converted = ctx.exprs.convert(
							ctx.exprs.reshape(cast.getOperand(), DataType.INT64_TYPE),
							destType, false, null, cast.getSpan()
					);
					result = ctx.exprs.mul(
							converted,
							NumericConstant.of(1.0 / ctx.scale(), destType),
							cast.getSpan()
					);
					visit(result, ctx);
					ctx.numbering.record(cast, result);
					break;

				case MONEY_TO_INT08:
				case MONEY_TO_INT16:
				case MONEY_TO_INT32:
				case MONEY_TO_INT64:
				case MONEY_TO_UINT08:
				case MONEY_TO_UINT16:
				case MONEY_TO_UINT32:
				case MONEY_TO_UINT64:
					assert DataType.FLOAT64_TYPE.getSizeIn(ctx.types, true) == DataType.INT64_TYPE.getSizeIn(ctx.types, true);
					// The raw value is divided by the scale as INT64 before conversion to the
					// integer target.
					converted = ctx.exprs.div(
							ctx.exprs.cast(cast.getOperand(), DataType.INT64_TYPE, cast.getSpan()),
							LongLiteral.ofType(ctx.scale(), DataType.INT64_TYPE),
							cast.getSpan()
					);
					result = ctx.exprs.convert(converted, destType, false, null, cast.getSpan());
					visit(result, ctx);
					ctx.numbering.record(cast, result);
					break;

				case INT08_TO_MONEY:
				case INT16_TO_MONEY:
				case INT32_TO_MONEY:
				case INT64_TO_MONEY:
				case UINT08_TO_MONEY:
				case UINT16_TO_MONEY:
				case UINT32_TO_MONEY:
				case UINT64_TO_MONEY:
					// An integer is multiplied by the scale before being cast to money; for
					// example 12 with scale 100 becomes raw 1200.
					converted = ctx.exprs.mul(
							cast.getOperand(),
							LongLiteral.ofType(ctx.scale(), DataType.INT64_TYPE),
							cast.getSpan()
					);
					result = ctx.exprs.cast(converted, destType, cast.getSpan());
					visit(result, ctx);
					ctx.numbering.record(cast, result);
					break;

				case FLOAT32_TO_MONEY:
				case FLOAT64_TO_MONEY:
					// A float is multiplied by the scale, converted to INT64 and then cast to
					// money.
					converted = ctx.exprs.mul(
							cast.getOperand(),
							NumericConstant.of(ctx.scale(), cast.getOperand().getType()),
							cast.getSpan()
					);
					result = ctx.exprs.cast(ctx.exprs.convert(converted, DataType.INT64_TYPE, false, null, cast.getSpan()), destType, cast.getSpan());
					visit(result, ctx);
					ctx.numbering.record(cast, result);
					break;

				default:
					emitResult(cast, convertInstr(cast, ctx), ctx);
					break;
			}
		}

		return(false);
	}

	/**
	 * A single one-word branch whose test is a scalar comparison becomes a select instruction.
	 * Otherwise the chain is built from the last branch backwards: for branches c1, c2, c3 and
	 * else E the result is if c1 then v1 else if c2 then v2 else if c3 then v3 else E, each arm
	 * assigning to one pending variable.
	 */
	@Override
	public boolean enter(ConditionalNode expr, CompileContext ctx) {
		List<ConditionalExpr> branches = expr.getConditions();
		ConditionalExpr first = branches.get(0);
		Expression cond = first.getCondition();
		if (branches.size() < 2 && ctx.width((Typed) first) < 2 && cond.isRelational() && ((BinaryExpr) cond).getOperandType().isScalar()) {
			emitQuad(expr, first.getCondition(), first.getThenExpression(), expr.getElseBranch(), ctx);
		}
		else {
			BaseExpr2 value = ((VisitContext) ctx).makePending(expr);
			Statement elseStmt = ctx.exprs.assign(value, expr.getElseBranch());
			assert !branches.isEmpty();
			ConditionalExpr last = branches.get(branches.size() - 1);
			Expression test = last.getCondition();
			WrapperExpr2 thenStmt = ctx.exprs.assign(value, last.getThenExpression());
			// builds the if/else chain from the last branch backwards
			for (int i = branches.size() - 2; i >= 0; i--) {
				ConditionalExpr branch = branches.get(i);
				elseStmt = new IfStatement(test, thenStmt, elseStmt);
				test = branch.getCondition();
				thenStmt = ctx.exprs.assign(value, branch.getThenExpression());
			}
			emitCondition(test, thenStmt, elseStmt, ctx);
		}
		return(false);
	}

	@Override
	public boolean enter(NameNode expr, CompileContext ctx) {
		AbstractInstruction op = ctx.instrs.jump();
		op.setSpan(expr.getSpan());
		emitLoadNamed(op, expr.getName(), false, ctx);
		return(false);
	}

	/**
	 * Compiles a labelled loop. The body is rewritten by wrapScope with the loop label and a break
	 * label, creating a fresh break label when the body list has none. The scope then holds the
	 * body followed by a test that jumps to the loop label when the negated condition holds. A
	 * special condition emits nothing.
	 */
	@Override
	public boolean enter(NamedAssign expr, CompileContext ctx) {
		Expression term = expr.getCondition();
		if (term.isSpecial()) return(false);
		String name = expr.getLabel();
		assert name != null;
		assert term.isComposite();
		ListExpr loop;
		if (expr.getBody() instanceof ListExpr) {
			loop = (ListExpr) expr.getBody();
			String breakName = loop.getLabel();
			if (breakName == null) {
				breakName = ((VisitContext) ctx).uniqueName("$DO$");
				loop.setLabel(breakName);
			}
			wrapScope(name, breakName, loop, ctx);
		}
		else {
			String breakName = ((VisitContext) ctx).uniqueName("$DO$");
			loop = new ListExpr(breakName, wrapScope(name, breakName, expr.getBody(), ctx));
		}

		emitScopeBody(name, new ListExpr(loop, ctx.exprs.ifThen(ctx.exprs.not(term), ctx.exprs.jumpTo(name))), ctx);
		return(false);
	}

	@Override
	public boolean enter(NullExpr stmt, CompileContext ctx) {
		emitEmpty(stmt.getSpan(), ctx);
		return(false);
	}

	/**
	 * The optional secondary condition is visited first. When there is an else part it is appended
	 * to the body, changing a list body in place. A missing condition counts as TRUE, so the body
	 * is compiled once inside a scope; the statement's label is used, or a fresh one.
	 */
	@Override
	public boolean enter(CaseExpr expr, CompileContext ctx) {
		Node2 item = expr.getCondition2();
		if (item != null) visit(item, ctx);

		Conditional elseBranch;
		if (expr.getElse() != null) {
			ListExpr block;
			if (expr.getBody() instanceof ListExpr) {
				block = (ListExpr) expr.getBody();
			}
			else {
				block = new ListExpr(expr.getBody());
			}
			block.add(new WrapperExpr2(expr.getElse()));
			elseBranch = block;
		}
		else {
			elseBranch = expr.getBody();
		}

		Expression cond = expr.getCondition();
		if (cond == null) cond = BoolLiteral.TRUE;
		String jump = expr.getLabel();
		emitNamedValue(jump == null ? ctx.nextLabel() : jump, cond, elseBranch, ctx);
		return(false);
	}

	/**
	 * Both values are wrapped as statements so the branch code treats them like any other
	 * statement.
	 */
	@Override
	public boolean enter(IfExpression expr, CompileContext ctx) {
		WrapperExpr2 then = new WrapperExpr2(expr.getThenValue());
		WrapperExpr2 otherwise = null;
		if (expr.getElseValue() != null)
			otherwise = new WrapperExpr2(expr.getElseValue());

		emitCondition(expr.getCondition(), then, otherwise, ctx);
		return(false);
	}

	/**
	 * A labelled if opens its own block frame, adds the enclosing target to it and registers the
	 * label for that frame, so a jump to the label reaches this frame; the frame is popped after
	 * the branch is compiled.
	 */
	@Override
	public boolean enter(IfStatement expr, CompileContext ctx) {
		String id = expr.getLabel();
		if (id == null) {
			emitCondition(expr.getCondition(), expr.getThenStatement(), expr.getElseStatement(), ctx);
		}
		else {
			Target frame = ctx.currentTarget();
			ctx.enterBlock();
			((VisitContext) ctx).addTarget(frame);
			ctx.registerLabel(id, ctx.currentFrame());
			emitCondition(expr.getCondition(), expr.getThenStatement(), expr.getElseStatement(), ctx);
			ctx.popFrame();
		}
		return(false);
	}

	/**
	 * The delegate is emitted and the wrapper is recorded as sharing the delegate's slot.
	 */
	@Override
	public boolean enter(Delegating expr, CompileContext ctx) {
		emitIndexed(expr.getDelegate(), ctx);
		ctx.numbering.record(expr, expr.getDelegate());
		return(false);
	}

	/**
	 * As a value, a null test compares the operand with zero, EQ for IS_NULL and NEQ otherwise;
	 * branch tests in conditionOf use the opposite operators. The destination is restored after
	 * the operand is emitted.
	 */
	@Override
	public boolean enter(NullTest expr, CompileContext ctx) {
		AbstractInstruction instr;
		BaseExpr2 temp = ctx.currentDecl();
		try {
			instr = emitBinaryOp(
					expr.getOp() == NullCheck.IS_NULL ? BinaryOp.EQ : BinaryOp.NEQ,
					ctx.types.baseType(),
					expr.getOperand(),
					zeroValue(expr.getType(), ctx),
					ctx
			);
		}
		finally {
			ctx.destination = temp;
		}

		assert instr != null;
		emitResult(expr, instr, ctx);
		return(false);
	}

	/**
	 * Emits a void instruction.
	 */
	@Override
	public boolean enter(VoidExpr expr, CompileContext ctx) {
		AbstractInstruction instr = ctx.instrs.voidInstr();
		instr.setSpan(instr.getSpan());
		emitInstruction(instr, ctx);
		return(false);
	}

	@Override
	public boolean enter(NullExpr2 expr, CompileContext ctx) {
		AbstractInstruction instr = ctx.instrs.nullReturn();
		instr.setSpan(expr.getSpan());
		emitInstruction(instr, ctx);
		return(false);
	}

	@Override
	public boolean enter(NullExpr3 expr, CompileContext ctx) {
		AbstractInstruction instr = ctx.instrs.skipCase();
		instr.setSpan(expr.getSpan());
		emitInstruction(instr, ctx);
		return(false);
	}

	/**
	 * Each valued case becomes "if (control == value) code". Its code is its own statements
	 * followed by those of the following cases, up to and including the first case without a
	 * value. Example with cases 1: A, 2: B, default: C: if x == 1 then A;B;C, if x == 2 then B;C,
	 * and C added unconditionally. The whole list carries the switch label.
	 */
	@Override
	public boolean enter(SwitchStatement expr, CompileContext ctx) {
		String id = expr.getLabel();
		ListExpr block = new ListExpr(id);
		List<CaseExpression> list = expr.getCaseStatements();
		ListExpr code;
		for (int i = 0; i < list.size(); i++) {
			CaseExpression factor = list.get(i);
			code = new ListExpr(factor.getAll());
			// without a break the following cases fall through
			if (factor.getValueExpression() != null) {
				for (int j = i + 1; j < list.size(); j++) {
					code.addAll(list.get(j).getAll());
					if (list.get(j).getValueExpression() == null) break;
				}
			}
			if (factor.getValueExpression() != null) {
				block.add(
						ctx.exprs.ifThen(
								ctx.exprs.eq(expr.getControlExpression(), factor.getValueExpression()),
								code
						)
				);
			}
			else {
				block.add(code);
			}
		}
		visit(block, ctx);
		return(false);
	}

	/**
	 * Binds the object to the declaration it resolves to, preferring the enclosing span.
	 */
	@Override
	public boolean enter(ObjectExpression expr, CompileContext ctx) {
		emitBinding(((VisitContext) ctx).resolveExpr(expr), expr, ctx.span != null ? ctx.span : expr.getSpan(), ctx);
		return(false);
	}

	@Override
	public boolean enter(UnaryExpr expr, CompileContext ctx) {
		emitResult(expr, unaryOp((UnaryOp) expr.getOp(), expr.getOperandType(), expr.getOperand(), ctx), ctx);
		return(false);
	}

	/**
	 * A do-while is compiled like a labelled loop through emitNamedValue.
	 */
	@Override
	public boolean enter(DoWhileStatement expr, CompileContext ctx) {
		assert expr.getCondition().isComposite();
		emitNamedValue(expr.getLabel(), expr.getCondition(), expr.getBody(), ctx);
		return(false);
	}

	/**
	 * A binding with an initializer becomes an assignment; one without emits nothing.
	 */
	@Override
	protected boolean matchesBinding2(Binding2 value, CompileContext ctx) {
		if (value.getArgument() != null)
			emitAssignment(value.getTarget(), value.getArgument(), value.getSpan(), ctx);
		return(false);
	}

	/**
	 * A constant true condition compiles the body once in a scope; a constant false condition
	 * reports a notice and drops the body. Any other condition becomes "if (cond) loopBody(name,
	 * body, cond)", which is visited again.
	 */
	private void emitNamedValue(String name, Expression cond, Conditional body, CompileContext ctx) {
		if (cond.isSpecial()) return;
		if (cond.isConstant()) {
			if (((BoolLiteral) cond).asBoolean())
				emitScopeBody(name, body, ctx);
			else
				ctx.reporter.reportNotice(body.getSpan());
		}
		else {
			visit(ctx.exprs.ifThen(cond, ctx.exprs.loopBody(name, body, cond)), ctx);
		}
	}

	/**
	 * Opens a loop frame that also holds the enclosing target and registers the label for it.
	 * After the body, the block is closed, the frame's pending target is added to the frame
	 * itself, and only then is the frame popped; closing and popping out of this order would leave
	 * the frame stack unbalanced.
	 */
	private void emitScopeBody(
			String name, Conditional body,
			CompileContext ctx) {
		Target target = ctx.currentTarget();
		ctx.enterLoop();
		((VisitContext) ctx).addTarget(target);
		if (name != null) {
			ctx.registerLabel(name, ctx.currentFrame());
		}
		visit(body, ctx);
		ctx.closeBlock();
		ctx.currentFrame().addTarget(ctx.currentFrame().pending);
		ctx.popFrame();
	}
}
