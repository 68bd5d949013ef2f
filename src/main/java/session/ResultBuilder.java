package session;

import app.workflow.ArrayNode;
import app.workflow.BodyHolder;
import app.workflow.BodyNode;
import app.workflow.DefaultValueVisitor;
import app.workflow.ElementList;
import app.workflow.FailureException;
import app.workflow.FlowElement;
import app.workflow.ItemRef;
import app.workflow.Transformer;
import codegen.CompilerContext;
import expr.ColumnAccess;
import expr.Expression;
import expr.ExpressionBuilder;
import expr.LongLiteral;
import expr.Symbol;
import types.DataType;

import java.util.Map;

/**
 * Base of the join rewriters: builds the node that takes the join's place
 * and reads the combined results.
 */
public abstract class ResultBuilder {

    /** $sourceType of tuples coming from the first and the second input */
    static final LongLiteral firstMarker = LongLiteral.of(1L);
    static final LongLiteral secondMarker = LongLiteral.of(2L);

    protected final CompilerContext config;
    /** the join rewriters reach the context and the factory under these names too */
    protected final CompilerContext planner;
    protected final ExpressionBuilder factory;
    protected final ExpressionBuilder ExprFactory;
    /** the type of the $sourceType column */
    protected final DataType sourceDataType;

    protected ResultBuilder(CompilerContext context) {
        this.config = context;
        this.planner = context;
        this.factory = context.getEvaluator();
        this.ExprFactory = factory;
        this.sourceDataType = context.templates().intType();
    }

    /**
     * Creates the node that replaces the join: it reads the combined results,
     * with the join's statements rebound to the combined columns (renamed
     * columns under their new names, the right side of each equality under
     * the name of its left side).
     */
    protected BodyNode buildOuterQuery(BodyHolder join, final ArrayNode combined, final Map renameMap,
            final PairCollection pairs) throws FailureException {
        BodyNode outer = join.getHost().createLoopNode(join.getName() + "$outerQuery", null, null);
        outer.addInput(combined);
        // the join's own fields are the outer query's
        for (ItemRef item : join.getItems()) {
            outer.addItem(item.getName(), item.getType());
        }
        ElementList statements = new ElementList(join.getElements().getAll());
        DefaultValueVisitor rebind = new DefaultValueVisitor() {
            @Override
            public Expression visitColumnAccess(ColumnAccess column) {
                Symbol symbol = column.getOp();
                if (symbol.getOwner() == join) {
                    return factory.ref(outer.item(symbol.getName()), false);
                }
                return factory.ref(combined.find(loweredName(symbol, renameMap, pairs)), true);
            }
        };
        new Transformer().transform(statements, rebind);
        outer.setElements(statements);
        // the pairs that pass are those for which the join's condition holds
        outer.setCondition(new Transformer().transform(join.getCondition(), rebind));
        return outer;
    }

    /**
     * The join's condition over the columns of a node of the lowering that carries
     * the columns of both inputs (a partition), as buildOuterQuery rebinds it.
     */
    protected Expression rebind(final CalcState state, final FlowElement partition) {
        return factory.resolve(state.rawSource.getCondition().substitute6(new DefaultValueVisitor() {
            @Override
            public Expression visitColumnAccess(ColumnAccess column) {
                return factory.ref(partition.findColumn(loweredName(column.getOp(), state.renameMap, state.equalities)), true);
            }
        }));
    }

    /**
     * The name a column of the join's inputs goes on under: its new name where it
     * was renamed, the name of its left side where it is the right side of an equality.
     */
    static String loweredName(Symbol symbol, Map renameMap, PairCollection pairs) {
        String name = (String) renameMap.get(symbol);
        if (name == null) {
            name = symbol.getName();
            for (EqualityPair pair : pairs.pairs) {
                if (pair.right == symbol) {
                    name = pair.left.getName();
                }
            }
        }
        return name;
    }
}
