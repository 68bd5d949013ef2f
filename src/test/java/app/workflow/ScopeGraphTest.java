package app.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import app.codec.BitLayout;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import session2.NullSession;
import types.DataType;

/** The graph of a schema as SchemaParser builds it with the Scope factories, visited and checked. */
class ScopeGraphTest {

    private final Scope scope = new Scope("schema", new BitLayout());

    /** Records the kind of each node entered and left, as the passes over the graph see them. */
    static class Recorder extends DefaultVisitor<List<String>> {
        @Override protected boolean visitFlowElement(FlowElement node, List<String> seen) {
            seen.add(node.name() + ":" + node.getKind());
            return true;
        }
        @Override public boolean visit(ItemRef item, List<String> seen) {
            seen.add("item " + item.getName());
            return true;
        }
        @Override public boolean visit(InputRef input, List<String> seen) {
            seen.add("input " + input.getName());
            return true;
        }
        @Override public void endVisit(ArrayNode node, List<String> seen) { seen.add("/" + node.name()); }
        @Override public void endVisit(ValueSource node, List<String> seen) { seen.add("/" + node.name()); }
        @Override public void endVisit(BodyNode node, List<String> seen) { seen.add("/" + node.name()); }
        @Override public void endVisit(EndNode node, List<String> seen) { seen.add("/" + node.name()); }
        @Override public void endVisit(ProcessorNode node, List<String> seen) { seen.add("/" + node.name()); }
        @Override public void endVisit(Module node, List<String> seen) { seen.add("/" + node.name()); }
        @Override public void endVisit(TerminalNode node, List<String> seen) { seen.add("/" + node.name()); }
        @Override protected boolean visitSectionHolder(SectionHolder node, List<String> seen) {
            seen.add("section of " + node.getOwner().name());
            return true;
        }
        @Override public void endVisit(PredicateNode node, List<String> seen) { seen.add("/section"); }
    }

    @Test
    void factoriesBuildTheNodesTheVisitorWalksInOrder() throws Exception {
        NullSession feed = new NullSession("feed");
        scope.attachDocument(feed);
        ValueSource input = scope.getNodeType("quotes");
        input.setSourceRef(scope.loadDocument("feed"));
        input.declare("px", DataType.INT32_TYPE);
        BodyNode filter = scope.createLoopNode("cheap", null, null);
        filter.setParentNode(input);
        EndNode map = scope.createFlowNode("priced", null, null);
        map.setParentNode(filter);
        ProcessorNode aggregate = scope.createInputNode("byPrice", null, null);
        aggregate.setParentNode(map);
        ArrayNode combine = scope.bindVariable("both", null);
        combine.addElements(input, map);
        combine.addInput("px", DataType.INT32_TYPE);
        Module output = scope.getDocumentLink(feed);
        output.setEntry(combine);

        map.createItem("px", DataType.INT32_TYPE);
        assertEquals(List.of(map), filter.getChildren(false));
        assertEquals(List.of(input), feed.getMessageSinks());
        assertEquals(List.of(output), feed.getEventSinks());

        List<String> seen = new ArrayList<>();
        new Recorder().visitVisitable(scope, seen);
        assertEquals(List.of("quotes:INPUT", "/quotes", "cheap:FILTER", "/cheap",
                             "priced:MAP", "item px", "/priced", "byPrice:AGGREGATE", "/byPrice",
                             "both:COMBINE", "input px", "/both",
                             output.name() + ":OUTPUT", "/" + output.name()), seen);
    }

    @Test
    void caseSectionIsVisitedAfterTheNodesWithItsBranches() throws Exception {
        ValueSource input = scope.getNodeType("quotes");
        PredicateNode section = scope.createFilter();
        TerminalNode high = scope.createTerminal("high", null);
        TerminalNode other = scope.createTerminal("other", null);
        for (TerminalNode branch : List.of(high, other)) {
            branch.setParentNode(input);
        }
        section.setOwner(input);
        section.addCase(high);
        section.setDefault(other);
        assertSame(section, high.getSection());

        List<String> seen = new ArrayList<>();
        new Recorder().visitVisitable(scope, seen);
        assertEquals(List.of("quotes:INPUT", "/quotes", "high:CASE", "/high", "other:CASE", "/other",
                             "section of quotes", "high:CASE", "/high", "other:CASE", "/other", "/section"),
                     seen);
    }

    @Test
    void duplicateAndUnknownNamesAreRefused() throws Exception {
        scope.createFlowNode("priced", null, null);
        assertThrows(FailureException.class, () -> scope.createLoopNode("priced", null, null));
        assertThrows(FailureException.class, () -> scope.getNodeType("priced"));
        assertThrows(ErrorDetailException.class, () -> scope.findElement("missing"));
        assertThrows(ValidationException.class, () -> scope.loadDocument("missing"));

        scope.attachDocument(new NullSession("feed"));
        assertThrows(ConfigException2.class, () -> scope.attachDocument(new NullSession("feed")));

        EndNode map = (EndNode) scope.findElement("priced");
        map.createItem("px", DataType.INT32_TYPE);
        DuplicateChildException dup = assertThrows(DuplicateChildException.class,
                () -> map.createItem("PX", DataType.INT64_TYPE));
        assertEquals("PX", dup.getMessage());

        // the group-by keys of an aggregate, as SplitAction adds them
        ProcessorNode aggregate = scope.createInputNode("byPrice", null, null);
        aggregate.setParentNode(map);
        aggregate.addField(aggregate.getFields().lookup("px"));
        dup = assertThrows(DuplicateChildException.class, () -> aggregate.addField(map.lookup("px")));
        assertEquals("px", dup.getMessage());
        FieldReferenceException unknown = assertThrows(FieldReferenceException.class,
                () -> aggregate.getFields().lookup("qty"));
        assertEquals(List.of("priced", "qty"), List.of(unknown.getScope(), unknown.getField()));
    }
}
