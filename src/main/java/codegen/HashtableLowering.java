package codegen;

import app.workflow.ContainerNode;
import app.workflow.ElementList;
import app.workflow.FlowHost;
import app.workflow.LinkedFlowNode;
import app.workflow.Scope;
import expr.AssignExpr;
import expr.Conditional;
import expr.Expression;
import expr.ExpressionBuilder;
import expr.FunctionCall;
import expr.LongLiteral;
import expr.NamedReference;
import expr.ScopedNode;
import expr.TimeWindowOp;
import expr.VariableExpr;
import expr.WrapperExpr2;
import types.AbstractMapType;
import types.DataType;
import types.TypeContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lowers the maps the rewriters store groups in onto the appliance's hash tables, as the
 * filter compiler takes them: each map becomes a table, numbered in the order the streams are compiled.
 * {@code v = get(map, key)} becomes {@code hashtableNew(table, key bytes, capacity, entry bits)},
 * ahead of the first use, and {@code hashtableGet(table, entry, v, key values...)};
 * {@code put(map, key, v)} becomes {@code hashtablePut(table, entry, v)}, with the entry the
 * get of the same key found. The map's variable is dropped: the table holds its entries.
 */
class HashtableLowering {

    private final ExpressionBuilder exprs;
    private final TypeContext types;
    /** the table of each map, by the map's reference */
    private final Map<Expression, LongLiteral> tables = new HashMap<>();
    /** the entry found by the last get of each map and key */
    private final Map<List<Expression>, VariableExpr> entries = new HashMap<>();
    /**
     * The key of the one entry of a map with an empty key (that of a join without an
     * equality): a table is looked up by one key word at least.
     */
    private static final LongLiteral NO_KEY = LongLiteral.of(0L);

    HashtableLowering(CompilerContext context) {
        this.exprs = context.getEvaluator();
        this.types = context.templates();
    }

    void lower(FlowHost host) {
        Set<ContainerNode> done = new HashSet<>();
        for (ContainerNode node : host.findAll(ContainerNode.class)) {
            lowerNode(host, node, done);
        }
    }

    /**
     * Lowers the node after the node it reads, as the streams are compiled: the backend
     * takes the tables in the order of their numbers.
     */
    private void lowerNode(FlowHost host, ContainerNode node, Set<ContainerNode> done) {
        if (!done.add(node)) {
            return;
        }
        if (node instanceof LinkedFlowNode && ((LinkedFlowNode) node).getValue() instanceof ContainerNode) {
            lowerNode(host, (ContainerNode) ((LinkedFlowNode) node).getValue(), done);
        }
        ElementList body = node.body();
        if (body == null) {
            return;
        }
        List<Conditional> lowered = new ArrayList<>();
        for (Object statement : body.getAll()) {
            lowerStatement(host, (Conditional) statement, lowered);
        }
        body.getAll().clear();
        body.appendList(lowered);
    }

    private void lowerStatement(FlowHost host, Conditional statement, List<Conditional> out) {
        Expression inner = statement instanceof WrapperExpr2 ? ((WrapperExpr2) statement).getInner()
                : statement instanceof Expression ? (Expression) statement : null;
        if (inner instanceof AssignExpr && isCall(((AssignExpr) inner).getValue(), TimeWindowOp.GET)) {
            FunctionCall get = (FunctionCall) ((AssignExpr) inner).getValue();
            Expression map = get.getArg(0);
            LongLiteral table = tables.get(map);
            if (table == null) {
                table = LongLiteral.of(tables.size());
                tables.put(map, table);
                out.add(new WrapperExpr2(create(table, (AbstractMapType) map.getType())));
                // the map lives in the table, not in the memory of the program
                ((Scope) host).dropVariable(((NamedReference) map).getNode().getName());
            }
            VariableExpr entry = exprs.localVariable(DataType.INT64_TYPE, true);
            entries.put(List.of(map, get.getArg(1)), entry);
            List<Expression> args = new ArrayList<>(List.of(table, entry, ((AssignExpr) inner).getTarget()));
            // the key's members (an empty key is folded to a constant ObjectValue)
            Set<Map.Entry<String, Expression>> keys = ((ScopedNode) get.getArg(1)).getEntries();
            for (Map.Entry<String, Expression> key : keys) {
                args.add(key.getValue());
            }
            if (keys.isEmpty()) {
                args.add(NO_KEY);
            }
            out.add(new WrapperExpr2(new FunctionCall(TimeWindowOp.HASHTABLE_GET, args.toArray(new Expression[0]))));
        } else if (isCall(inner, TimeWindowOp.PUT)) {
            FunctionCall put = (FunctionCall) inner;
            VariableExpr entry = entries.get(List.of(put.getArg(0), put.getArg(1)));
            assert entry != null : "put without a get of its key: " + put;
            out.add(new WrapperExpr2(new FunctionCall(TimeWindowOp.HASHTABLE_PUT,
                    tables.get(put.getArg(0)), entry, put.getArg(2))));
        } else {
            out.add(statement);
        }
    }

    /** The declaration of the table: its key's bytes, its entries, the bits of an entry. */
    private Expression create(LongLiteral table, AbstractMapType type) {
        int keyBytes = type.getKeyType().getSizeIn(types, true);
        if (keyBytes == 0) {
            keyBytes = NO_KEY.getType().getSizeIn(types, true);
        }
        int entryBytes = keyBytes + type.getValueType().getSizeIn(types, true);
        return new FunctionCall(TimeWindowOp.HASHTABLE_NEW, table, LongLiteral.of(keyBytes),
                LongLiteral.of(type.getMaxCount()), LongLiteral.of(8L * entryBytes));
    }

    private static boolean isCall(Expression expr, TimeWindowOp function) {
        return expr instanceof FunctionCall && ((FunctionCall) expr).getFunction() == function;
    }
}
