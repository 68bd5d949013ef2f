package graph2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import app.codec.BitLayout;
import app.diagnostics.MessageReporter;
import app.workflow.EndNode;
import app.workflow.FlowElement;
import app.workflow.Module;
import app.workflow.Scope;
import app.workflow.ValueSource;
import codegen.CompilerContext;
import diagnostics.ConsoleReporter;
import expr.Symbol;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import session.PlanDispatcher;
import session2.NullSession;
import types.DataType;

/** The rewrite ProgramBuilder runs first: a chain of maps is fused into one node. */
class GraphRewriterTest {

    @Test
    void mapChainIsFusedIntoOneNode() throws Exception {
        BitLayout layout = new BitLayout();
        Scope scope = new Scope("schema", layout);
        ValueSource input = scope.getNodeType("quotes");
        Symbol px = input.declare("px", DataType.INT32_TYPE);
        EndNode first = scope.createFlowNode("first", null, null);
        first.setParentNode(input);
        first.createItem("px", px);
        EndNode second = scope.createFlowNode("second", null, null);
        second.setParentNode(first);
        second.createItem("price", first.getItem("px"));
        scope.attachDocument(new NullSession("feed"));
        Module output = scope.getDocumentLink(scope.loadDocument("feed"));
        output.setEntry(second);

        rewrite(scope, layout);

        assertEquals(List.of(input, first, output), new ArrayList<>(scope.getElements()));
        assertEquals("second", first.name());
        assertSame(input, first.getParentNode());
        assertSame(first, output.getEntry());
        assertEquals(List.of("price"), first.getSymbols().stream().map(s -> ((Symbol) s).getName()).toList());
        // the downstream field is computed from the upstream one, kept in a temporary
        assertEquals("$tmp = 0/*0x0*/;\n$tmp = quotes.px;\nsecond.price = $tmp;\n1/*0x1*/;\n", first.getElements().toString());
    }

    @Test
    void mapFeedingTwoNodesIsKept() throws Exception {
        BitLayout layout = new BitLayout();
        Scope scope = new Scope("schema", layout);
        ValueSource input = scope.getNodeType("quotes");
        EndNode first = scope.createFlowNode("first", null, null);
        first.setParentNode(input);
        for (String name : List.of("left", "right")) {
            scope.createFlowNode(name, null, null).setParentNode(first);
        }

        rewrite(scope, layout);

        assertEquals(List.of("quotes", "first", "left", "right"),
                     scope.getElements().stream().map(e -> ((FlowElement) e).name()).toList());
    }

    private static void rewrite(Scope scope, BitLayout layout) throws Exception {
        CompilerContext context = new CompilerContext(scope, layout, new MessageReporter(new ConsoleReporter()));
        // as ProgramBuilder: the lowering turns the fields into assignments first
        new PlanDispatcher(context).visit(scope);
        new GraphRewriter(context).rewrite(scope);
    }
}
