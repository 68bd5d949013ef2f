/*
 * Lowers a KeyNode loop into an init node, a header and a loop body, and puts the body in the
 * loop's place in its host. The init node reads the loop's child, and the header is fed from the
 * init node and back from the body. Body statements are remapped to header and body symbols, then
 * two statements are appended that assign the counter item and the count item, with a count check
 * as the body's condition. Workflow failures are rethrown as CompileException.
 */
package session;

import codegen.CompileException;
import codegen.CompilerContext;
import expr.ColumnAccess;
import expr.ExpressionBuilder;
import expr.NodeSequence;
import expr.Symbol;
import app.workflow.ArrayNode;
import app.workflow.BodyNode;
import app.workflow.ElementList;
import app.workflow.EndNode;
import app.workflow.FlowElement;
import app.workflow.FlowHost;
import app.workflow.ItemRef;
import app.workflow.KeyNode;
import app.workflow.Scope;
import app.workflow.Transformer;
import app.workflow.WorkflowException;
import lombok.SneakyThrows;
import types.ArrayType;
import types.DataType;

import java.util.List;

public class LoopRewriter {

    private final CompilerContext context;
    final ExpressionBuilder planContext;

    public LoopRewriter(CompilerContext context) {
        this.context = context;
        this.planContext = context.getEvaluator();
    }

    @SneakyThrows
    public void rewriteLoop(KeyNode loop) {
        FlowHost host = loop.getHost();
        FlowElement child = loop.getChild();

        try {
            // init node, header and body of the loop
            EndNode headerInit = host.createFlowNode(loop.name() + "$loopInit", null, loop);
            headerInit.setSource(child);
            headerInit.setStatements(new ElementList());

            ArrayNode header = host.bindVariable(loop.name() + "$loopHeader", loop);
            BodyNode body = host.createLoopNode(loop.name() + "$loopBody", null, loop);
            body.setSource(header);
            body.setStatements(new ElementList(loop.getBody().getAll()));

            header.addSource(headerInit);
            header.addSource(body);

            // the child's exports are declared in header and body under their own names
            for (Symbol export : (List<Symbol>) child.getColumns()) {
                context.createItemFor(headerInit, export);
                // Collection-typed exports are declared in the header as converted by the type
                // factory with false; other exports keep their type.
                header.declare(export.getName(), export.getType().isCollection()
                        ? context.getTypeFactory().convert(export.getType(), false) : export.getType());
            }
            // the loop's own items (the child's fields copied, and its locals) are the body's
            for (ItemRef item : loop.getItems()) {
                body.declare(item.getName(), item.getType());
            }

            NodeSequence bodyBlock = body.statements();
            // Remapping runs before the counter statements are appended, so those statements keep
            // their own references.
            new Transformer().transform(bodyBlock, new LoopBodyMapper(this, child, header, loop, body));

            Symbol limitSpec = header.find(loop.getLimit().getName());
            // The limit column must be array-typed; its element type is the type of the counter
            // variable declared next.
            assert limitSpec.getType() instanceof ArrayType;
            String counterName = loop.getCounterName();
            DataType elementType = ((ArrayType) limitSpec.getType()).getElement();

            Symbol countRef = header.find(loop.getCount().getName());
            DataType countType = countRef.getType();
            header.declare(counterName, elementType);
            // The running count is a header symbol named by Scope.joinKeys("counter") with the
            // count's type; the body gets items for it and for the counter.
            Symbol countSpec = header.declare(Scope.joinKeys("counter"), countType);

            ItemRef subKey = body.addItem(counterName, elementType);
            ItemRef symbolKey = body.addItem(countSpec.getName(), countType);
            ColumnAccess limitHit = planContext.ref(subKey, false);
            ColumnAccess timeHit = planContext.ref(symbolKey, false);

            ColumnAccess count = planContext.ref(countSpec, true);
            bodyBlock.add(planContext.assign(limitHit, planContext.concat(planContext.ref(limitSpec, true), count)));

            // the body runs while the counter is below the count
            body.setCondition(planContext.lessThan(count, planContext.ref(countRef, true)));
            // Appended after the counter assignment, so the counter is computed from the count
            // before the count item is reassigned.
            bodyBlock.add(planContext.assign(timeHit, planContext.add(count, planContext.lookup(countType))));
            // Replacement comes last, once the body is complete.
            host.replace(loop, body);

        } catch (WorkflowException e) {
            throw new CompileException(e);
        }
    }
}
