/*
 * Visitor that fills a NodeTable while walking a flow host. Every visited element gets a graph
 * node, compound elements also get edges from their argument nodes, and section holders get no
 * node. The Object-state overloads cast the state to NodeTable and forward the call.
 */
package graph2;

import app.workflow.ArgumentedNode;
import app.workflow.DefaultVisitor;
import app.workflow.FlowElement;
import app.workflow.SectionHolder;

final class RewriteVisitor extends DefaultVisitor
{
    final GraphRewriter rewriter;

    RewriteVisitor(GraphRewriter parent)
    {
        this.rewriter = parent;
    }

    private GraphNode nodeFor(NodeTable nodes, FlowElement node)
    {
        // Find-or-add, so an element first met as another element's argument reuses the same node
        // when it is visited itself.
        GraphNode abst = nodes.find(node);
        if (abst == null) {
            abst = nodes.add(node);
        }
        return abst;
    }

    protected boolean visitSectionHolder(SectionHolder node, NodeTable nodes)
    {
        return false;
    }

    protected boolean visitCompound(ArgumentedNode expr, NodeTable nodes)
    {
        // add links to this site's operands
        GraphNode abst = nodeFor(nodes, expr);

        // Each argument becomes an input of this node, and this node an output of the argument. An
        // argument listed twice trips the no-duplicate assertion in connect.
        FlowElement[] links = expr.getArgumentNodes();
        for (FlowElement child: links) {
            GraphNode ref = nodeFor(nodes, child);

            assert ref != null;

            // link site to target and target to site
            abst.connect(ref);
        }

        return false;
    }

    protected boolean visitFlowElement(FlowElement node, NodeTable nodes)
    {
        nodeFor(nodes, node);
        return false;
    }

    // implementations to bridge between node and section visitors
    protected boolean visitFlowElement(FlowElement node, Object state)
    {
        return visitFlowElement(node, (NodeTable)state);
    }

    protected boolean visitCompound(ArgumentedNode expr, Object state)
    {
        return visitCompound(expr, (NodeTable)state);
    }

    protected boolean visitSectionHolder(SectionHolder node, Object state)
    {
        return visitSectionHolder(node, (NodeTable)state);
    }
}
