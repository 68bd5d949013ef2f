/*
 * Vertex of the rewrite graph that wraps one flow element. Its input and output edge lists are
 * kept mirrored on both ends by connect and disconnect.
 */
package graph2;

import app.workflow.FlowElement;
import app.workflow.NodeType;

import java.util.ArrayList;
import java.util.List;

final class GraphNode
{
    FlowElement op;
    List inputs = new ArrayList(3);
    List outputs = new ArrayList(3);


    GraphNode(FlowElement node)
    {
        this.op = node;
    }

    void connect(GraphNode top)
    {
        // Edges are kept unique; adding top as an input also records this node as one of top's
        // outputs.
        assert !this.inputs.contains(top);
        this.inputs.add(top);
        top.addOutput(this);
    }

    private void addOutput(GraphNode bottom)
    {
        assert !this.outputs.contains(bottom);
        this.outputs.add(bottom);
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof GraphNode)) {
            return false;
        }
        else {
            // Equality is identity of the wrapped element, and hashCode follows it, so replacing
            // op (as NodeTable.merge does) changes the hash.
            return this.op == ((GraphNode)obj).op;
        }
    }

    public NodeType kind()
    {
        return this.op.getKind();
    }

    public List getInputs()
    {
        return this.inputs;
    }

    public List getOutputs()
    {
        return this.outputs;
    }

    public int hashCode()
    {
        return this.op.hashCode();
    }

    void disconnect(GraphNode top)
    {
        assert this.inputs.contains(top);
        // List.remove matches by equals, so the edge removed is the one whose wrapped element is
        // top's.
        this.inputs.remove(top);
        top.removeOutput(this);
    }

    private void removeOutput(GraphNode bottom)
    {
        assert this.outputs.contains(bottom);
        this.outputs.remove(bottom);
    }

    public String toString()
    {
        return this.op.toString();
    }
}
