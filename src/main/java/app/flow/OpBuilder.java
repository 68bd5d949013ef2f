/*
 * Implements the Compiler interface over one CompileContext and its owning FilterCompiler. A
 * sub-expression is compiled by a new FilterCompiler whose context is chained to this one. The
 * operand calls nextId, nop and move each return an instruction made by the context's channel.
 * getFilter hands out the single InstrFilter built in the constructor. flushOutputSize turns a
 * pending SET_OUTPUT_SIZE value into a move placed at the graph's exit nodes.
 */
package app.flow;

import app.compile.AbstractInstruction;
import app.compile.AddressMode;

import alloc.NodeList2;

import expr.Expression;
import expr.TimeWindowOp;

import java.util.Arrays;

/**
 * Compiler backed by a FilterCompiler and a resource context.
 *
 * Compiles single expressions with a fresh FilterCompiler, builds instructions
 * through the context's channel and maps instructions to their operator kind.
 */
class OpBuilder implements Compiler {

    /** Reordering filter returned by {@link #getFilter()}. */
	final InstrFilter  mRegionToile;

    /** Owning FilterCompiler — provides shared resources and emit* helpers. */
    final FilterCompiler mRegion;



    /** Inserts an output-size instruction at every exit node when SET_OUTPUT_SIZE is pending. */
	@Override
    public void flushOutputSize() {
        // Acts only when SET_OUTPUT_SIZE has been recorded in pending2 under its name; otherwise
        // the graph is left untouched.
        if (context.pending2.containsKey(TimeWindowOp.SET_OUTPUT_SIZE.getName())) {
            Expression size = (Expression) context.pending2.get(TimeWindowOp.SET_OUTPUT_SIZE.getName());
            int srcSlice = mRegion.emitIndexed(size, context);
			int dstSlice = mRegion.outputSize(context);
            // One move from the size's slice to the output-size slice, both addressed directly;
            // every node inserted below wraps this same instruction object.
            AbstractInstruction instr = context.channel.move(
					srcSlice, AddressMode.DIRECT,
					dstSlice, AddressMode.DIRECT);
            // Each exit node gets its own StatementNode, so a graph with three exit nodes receives
            // three insertions of the move.
            for (FlowNode region : (Iterable<FlowNode>) context.graph.nodes) {
                if (region.isExit())
                    context.graph.insertNode(
                            new StatementNode(instr),
                            null, region, false);
            }
        }
    }

	private final CompileContext context;

    // ---- Construction ----

    public OpBuilder(FilterCompiler owner, CompileContext ctx) {
        this.mRegion = owner;
        this.mRegionToile = new InstrFilter(this);
        this.context=ctx;
    }


	@Override
	public FlowNode compile(Expression expression,
			FlowNode source,
			FlowGraph graph, NodeList2 tableNodes)
    {
		// A fresh FilterCompiler and a CompileContext built from the given graph and this context
		// compile the single expression from source; the node compileList returns is the result.
		FilterCompiler sub=new FilterCompiler();
		CompileContext ctx=new CompileContext(graph, context);
		return sub.compileList(Arrays.asList(expression), source, ctx);
    }

    // ---- Instruction -- public interface ----

	@Override
	public OperandFilter getFilter()
    {
        return mRegionToile;
    }

	/**
	 * Maps arithmetic, comparison (plain and branching) and bitwise opcodes to an OpKind; integer,
	 * float and double variants share one kind, e.g. ADD_DBL and ADD_INT64 both give ADD.
	 */
	public OpKind toOpKind(AbstractInstruction timelineOp) {
        switch (timelineOp.getOpcode()) {
            // Arithmetic
            case ADD_INT64: case ADD_FLT: case ADD_DBL:
                return OpKind.ADD;
            case MUL_INT64: case MUL_FLT: case MUL_DBL:
                return OpKind.MUL;
            case SUB_INT64: case SUB_FLT: case SUB_DBL:
                return OpKind.SUB;
            // Ordered comparison (non-equality)
            case LT_INT64:  case LT_DBL:
            case BR_LT_INT64:  case BR_LT_DBL:
                return OpKind.LT;
            case LTE_INT64: case LTE_DBL:
			case BR_LTE_INT64:  case BR_LTE_DBL:
                return OpKind.LTE;
			// Equality
			case EQ_INT64: case EQ_DBL:
			case BR_EQ_INT64:  case BR_EQ_DBL:
				return OpKind.EQ;
			case NEQ_INT64: case NEQ_DBL:
			case BR_NEQ_INT64:  case BR_NEQ_DBL:
				return OpKind.NEQ;
			// Bitwise
			case BIT_AND: return OpKind.BIT_AND;
			case BIT_OR:  return OpKind.BIT_OR;
			case BIT_XOR: return OpKind.BIT_XOR;
			case BIT_NOT: return OpKind.BIT_NOT;
			case BIT_LSHIFT: return OpKind.BIT_LSHIFT;
			case BIT_RSHIFT: return OpKind.BIT_RSHIFT;
			case BIT_URSHIFT: return OpKind.BIT_URSHIFT;
            // Any other opcode, such as COPY or BR, yields null.
            default: return null;
        }
    }

    // ---- Operand codegen primitives ----

	public AbstractInstruction newPairInstr(int modShift, int instr) {
		return context.channel.move(modShift, AddressMode.DIRECT, instr, AddressMode.DIRECT);
    }

	/**
	 * Every temporary is a nop instruction from the channel; nextId and nop both return one.
	 */
	public AbstractInstruction newTemp() {
        return context.channel.nop();
    }

	@Override
	public Operand nextId() {
		return newTemp();
	}

	@Override
	public Operand nop() {
		return newTemp();
	}

	@Override
	public Operand move(int from, int to) {
		return newPairInstr(from, to);
	}

	@Override
	public BinaryOp toBinaryOp(Operand operand) {
		// Operands that are not instructions give null; instructions go through toOpKind, so an
		// unmapped opcode also gives null.
		return operand instanceof AbstractInstruction ? (BinaryOp) toOpKind((AbstractInstruction) operand) : null;
	}
}
