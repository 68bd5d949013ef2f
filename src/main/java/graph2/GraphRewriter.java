/*
 * Builds a graph over a host's flow elements and fuses chains of map nodes into the node above
 * them. rewrite first has RewriteVisitor fill a NodeTable with one GraphNode per element, plus
 * edges from each element's arguments. It then scans the table for map, filter, case and fork
 * nodes and folds each run of single downstream maps into that head. Workflow errors raised during
 * fusion are rethrown as CompileException.
 */
package graph2;

import app.workflow.FlowHost;
import app.workflow.NodeType;
import app.workflow.RewriteException;
import app.workflow.StateException;
import app.workflow.WorkflowException;
import codegen.CompileException;
import codegen.CompilerContext;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class GraphRewriter
{
    private final RewriteVisitor visitor = new RewriteVisitor(this);
    private final CompilerContext context;


    public GraphRewriter(CompilerContext context)
    {
        this.context = context;
    }

    private NodeTable createState(FlowHost owner)
    {
        NodeTable nodes = new NodeTable(owner, context.getEvaluator());
        this.visitor.visitVisitable(owner, nodes);
        return nodes;
    }

    public void rewrite(FlowHost owner)
        throws CompileException
    {
        NodeTable nodes = createState(owner);
        assert nodes != null;

        // rewrite element graph
        rewriteNodes(nodes);
    }

    private void rewriteNodes(NodeTable nodes)
        throws CompileException
    {
        // Holds maps already merged into a head, so they are not treated as heads themselves later
        // in the scan.
        Set visited = new HashSet();

        try {
            // find map chains
            for (GraphNode node: (Collection<GraphNode>)nodes.values()) {
                switch (node.kind()) {
                case MAP:
                case FILTER:
                case CASE:
                case FORK:
                    if (!visited.contains(node)) {
                        fuseChain(node, nodes, visited);
                    }
                    break;
                }
            }
        }
        catch (WorkflowException ex) {
            throw new CompileException(ex);
        }
    }

    private void fuseChain(GraphNode node, NodeTable nodes, Set visited)
        throws RewriteException, StateException
    {
        // fold each single downstream map node
        //  into the given node
        while (node.getOutputs().size() == 1) {
            // Merging moves the match's outputs onto node, so the next pass tests whatever
            // followed the match. For example, filter→map→map→join fuses both maps and stops at
            // the join.
            GraphNode match = (GraphNode)node.getOutputs().get(0);
            if (match.kind() == NodeType.MAP) {
                nodes.merge(node, match);
                visited.add(match);
            }
            else {
                break;
            }
        }
    }
}
