/*
 * Lowers a Node2 range loop into a header and a loop body and puts the body in the loop's place in
 * its host. The body keeps the loop's condition and statements and reads from the header, which is
 * fed by the loop's source and back from the body. Body statements are remapped by
 * RangeBodyMapper; workflow failures become CompileException.
 */
package session;

import codegen.CompileException;
import codegen.CompilerContext;
import expr.ExpressionBuilder;
import app.workflow.ArrayNode;
import app.workflow.BodyNode;
import app.workflow.ElementList;
import app.workflow.FlowElement;
import app.workflow.FlowHost;
import app.workflow.ItemRef;
import app.workflow.Node2;
import app.workflow.Transformer;
import app.workflow.WorkflowException;
import lombok.SneakyThrows;

public class RangeLoopRewriter {

    final ExpressionBuilder planContext;

    public RangeLoopRewriter(CompilerContext context) {
        this.planContext = context.getEvaluator();
    }

    @SneakyThrows
    public void rewriteRangeLoop(Node2 loop) {
        FlowHost host = loop.getHost();
        FlowElement child = loop.getSource();

        try {
            ArrayNode header = host.bindVariable(loop.name() + "$loopHeader", loop);
            BodyNode body = host.createLoopNode(loop.name() + "$loopBody", null, loop);
            body.setCondition(loop.getCondition());
            body.setSource(header);
            body.setStatements(new ElementList(loop.getBody().getAll()));

            // each mapping is declared in header and body
            for (int i = 0; i < loop.getItems().size(); i++) {
                ItemRef labeledMapping = loop.getItem(i);
                header.declare(labeledMapping.getName(), labeledMapping.type());
                // Each item is declared under the same name and type on both, so the mapper finds
                // any name in either.
                body.declare(labeledMapping.getName(), labeledMapping.type());
            }

            header.addSource(child);
            header.addSource(body);

            new Transformer().transform(body.statements(),
                    new RangeBodyMapper(this, child, header, body));
            // Replacement comes after remapping.
            host.replace(loop, body);

        } catch (WorkflowException e) {
            throw new CompileException(e);
        }
    }
}
