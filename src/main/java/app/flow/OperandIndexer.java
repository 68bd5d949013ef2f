/*
 * Walks one expression and records two id lists for it in fixed buffers. ints comes from
 * assignment targets, aggregate arguments and the resources some library calls set; refs comes
 * from array, column and leaf accesses and from reading the nanotime. Each collect call resets the
 * counts and returns trimmed copies, so the buffers are reused. The identity maps that give
 * sessions and variables small ids live as long as the indexer, keeping ids stable across
 * statements.
 */
package app.flow;

import alloc.NodeList2;
import expr.ArrayAccess;
import expr.BaseExpr2;
import expr.ColumnAccess;
import expr.ColumnRef2;
import expr.DefaultVisitor;
import expr.Expression;
import expr.FunctionCall;
import expr.LongLiteral;
import expr.Node2;
import expr.PhantomNode;
import expr.VariableRef;
import expr.AssignExpr;
import compiler.OpcodeBits;
import app.workflow.FlowElement;
import app.workflow.ScalarVariable;
import app.workflow.ValueSource;
import session2.Session;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;

class OperandIndexer extends DefaultVisitor<NodeList2> {
   private final ProcessHandles table;
   /**
    * Holds at most 1024 entries per expression; more throws ArrayIndexOutOfBoundsException.
    */
   private final int[] ints = new int[1024];
   private int intCount;
   private final int[] refs = new int[1024];
   private int refCount;
   private final Map typeIds;
   private final Map refIds;
   private final Map nodeIds;

   OperandIndexer(ProcessHandles table) {
      this.typeIds = new IdentityHashMap();
      this.refIds = new IdentityHashMap();
      this.nodeIds = new IdentityHashMap();
      this.table = table;
   }

   int[][] collect(Node2 expression, int symbolId, NodeList2 expressions) {
      this.intCount = 0;
      this.refCount = 0;

      visit(expression, expressions);
      // symbolId is appended after the walk, so it is always the last int.
      this.ints[intCount++] = symbolId;
      return new int[][]{ Arrays.copyOf(ints, intCount), Arrays.copyOf(refs, refCount) };
   }

   int[][] collect(Node2 expression, NodeList2 expressions) {
      this.intCount = 0;
      this.refCount = 0;

      visit(expression, expressions);
      if (intCount > 0) {
         return new int[][]{ Arrays.copyOf(ints, intCount), Arrays.copyOf(refs, refCount) };
      }
      // With no ints, the shared EMPTY_INTS is returned instead of a new empty array.
      return new int[][]{ ProcessHandles.EMPTY_INTS, Arrays.copyOf(refs, refCount) };
   }

   int indexAdapter(PhantomNode node) {
      Session session = node.getSession();
      Integer id = (Integer) refIds.get(session);
      // Ids are handed out in order of first sight, and sessions are compared by reference. The
      // first session gets 0, a second distinct one gets 1, and the first again gets 0.
      if (id == null) {
         id = refIds.size();
         refIds.put(session, id);
      }
      return id;
   }

   int indexType(VariableRef ref) {
      FlowElement operand = ref.getVariable();
      // Sources other than ValueSource get 0 without entering the map.
      if (!(operand instanceof ValueSource)) {
         return 0;
      }

      Session key = ((ValueSource)operand).getSourceRef();
      Integer id = (Integer)typeIds.get(key);
      if (id == null) {
         id = typeIds.size();
         typeIds.put(key, id);
      }
      return id;
   }

   int indexNode(VariableRef ref) {
      FlowElement operand = ref.getVariable();
      if (!(operand instanceof ScalarVariable)) {
         return 0;
      }

      Integer id = (Integer)nodeIds.get(operand);
      if (id == null) {
         id = nodeIds.size();
         nodeIds.put((ScalarVariable)operand, id);
      }
      return id;
   }

   @Override
   public boolean enter(ArrayAccess x, NodeList2 state) {
      visit(x.getArray(), state);
      visit(x.getIndex(), state);
      // The array and index are recorded before the access itself.
      return this.matchesBaseExpr2((BaseExpr2) x, state);
   }

   @Override
   public boolean enter(AssignExpr y, NodeList2 state) {
      // The target's position goes into ints and the target itself is not visited, so it never
      // lands in refs.
      ints[intCount++] = state.indexOf(y.getTarget());
      visit(y.getValue(), state);
      return false;
   }

   @Override
   public boolean enter(FunctionCall call, NodeList2 state) {
      for (int i = 0; i < call.getArgCount(); ++i) {
         Expression arg = call.getArg(i);
         visit(arg, state);
         // Aggregate argument positions also add the argument's count from state to ints.
         if (call.isAggregateAt(i)) {
            ints[intCount++] = state.countOf(arg);
         }
      }

      // Each case casts argument 0 to the shape it expects; functions not listed add no resource
      // id.
      switch (call.getFunction()) {
         case SET_NANOTIME: ints[intCount++] = table.nanotimeId; break;
         case GET_NANOTIME: refs[refCount++] = table.nanotimeId; break;
         case SCHEDULE_TIMER:
         case CANCEL_TIMER: ints[intCount++] = table.timerId(indexNode((VariableRef)call.getArg(0))); break;
         case SET_MESSAGE_FILTER: ints[intCount++] = table.messageFilterId(OpcodeBits.decodeStage(((LongLiteral)call.getArg(0)).toLong())); break;
         case SET_MESSAGE_FILTER_VALUE:
         case RESET_MESSAGE_FILTER_VALUE: ints[intCount++] = table.messageFilterId(indexType((VariableRef)call.getArg(0))); break;
         case LOG_DEBUG:
         case LOG_ERROR:
         case LOG_INFO: ints[intCount++] = table.logId(); break;
         case START_ADAPTER:
         case STOP_ADAPTER: ints[intCount++] = table.adapterId(indexAdapter((PhantomNode)call.getArg(0))); break;
         case SET_OUTPUT_SIZE: ints[intCount++] = table.outputSizeId; break;
         case OPEN_SOCKET:
         case CLOSE_SOCKET: ints[intCount++] = table.socketsId; break;
      }

      return false;
   }

   @Override
   public boolean enter(ColumnAccess w, NodeList2 state) {
      visit(w.getExpr(), state);
      return this.matchesBaseExpr2((BaseExpr2) w, state);
   }

   @Override
   public boolean enter(ColumnRef2 u, NodeList2 state) {
      visit(u.getInner(), state);
      return this.matchesBaseExpr2((BaseExpr2) u, state);
   }

   @Override
   protected boolean matchesBaseExpr2(BaseExpr2 leaf, NodeList2 state) {
      refs[refCount++] = state.indexOf(leaf);
      return false;
   }
}
