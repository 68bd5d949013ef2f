/*
 * Index from flow elements to their graph nodes, plus the merge step that folds a map node into
 * its upstream container node. The merge uses a SubgraphMerger built from the plan and the
 * expression builder.
 */
package graph2;

import app.workflow.ContainerNode;
import app.workflow.EndNode;
import app.workflow.FlowElement;
import app.workflow.FlowHost;
import app.workflow.NodeType;
import app.workflow.RewriteException;
import app.workflow.StateException;
import app.workflow.SubgraphMerger;
import expr.ExpressionBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

class NodeTable
{
    private final FlowHost node;
    private final Map nodes = new HashMap();
    private final SubgraphMerger rules;

    NodeTable(FlowHost plan, ExpressionBuilder builder)
    {
        this.node = plan;
        this.rules = new SubgraphMerger(plan, builder);
    }

    public GraphNode find(FlowElement node)
    {
        return (GraphNode)this.nodes.get(node);
    }

    public Collection values()
    {
        return this.nodes.values();
    }

    public void merge(GraphNode head, GraphNode link)
        throws RewriteException, StateException
    {
        // Preconditions: head wraps a ContainerNode, and link is a MAP node whose only input is
        // head.
        assert head.op instanceof ContainerNode;
        assert head.getOutputs().contains(link);
        assert link.getInputs().size() == 1;
        assert link.getInputs().contains(head);
        assert link.kind() == NodeType.MAP;

        // since it has only one input, it only needs to be
        //  recreated with the upstream transformations
        head.op = this.rules.mergeInto((ContainerNode)head.op, (EndNode)link.op);

        // change downstream mapper to refer to the head

        // detach input nodes from match
        link.disconnect(head);

        // attach the head to downstream nodes
        for (GraphNode next: new ArrayList<GraphNode>(link.outputs)) {
            // Iterates over a copy because disconnect removes entries from link.outputs. Each
            // downstream node takes head as its input instead, which leaves link with no edges but
            // still in the table.
            next.disconnect(link);
            next.connect(head);
        }
        assert link.inputs.isEmpty() && link.outputs.isEmpty();
    }

    GraphNode add(FlowElement statement)
    {
        assert statement != null;
        // Each element may be added only once; the find-or-add in RewriteVisitor preserves this.
        assert !this.nodes.containsKey(statement);

        GraphNode node = new GraphNode(statement);
        this.nodes.put(statement, node);

        return node;
    }
}
