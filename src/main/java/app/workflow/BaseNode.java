package app.workflow;

import expr.Tuple2;
import types.DataType;
import types.StreamType;
import xmlwriter.XmlSerializer;

import java.util.List;

/**
 * Contains common state and methods of {@link FlowElement}s.
 */
public abstract class BaseNode extends Tuple2 implements FlowElement
{

    private final FlowHost context;
    private String name;
    private String description;

    /**
     * The id becomes name(). The name argument becomes the description returned by getElementName.
     */
    protected BaseNode(FlowHost context, String id, String name)
    {
        this.context = context;
        this.name = id;
        description = name;
    }

    protected DataType newRootType()
    {
        // The root type is built from this element's kind and the element itself.
        return StreamType.of(getKind(), this);
    }

    /**
     * Elements are equal only to themselves.
     */
    @Override
    public boolean equals(Object obj)
    {
        return obj == this;
    }

    /**
     * Returns the element description.
     * @return the element description
     */
    public String getElementName()
    {
        return description;
    }

    /**
     * Returns the children of this element, as listed by the host.
     *
     * @return the children
     */
    public List getChildren(boolean tMorph)
    {
        return context.listChildren(this, tMorph);
    }

    /**
     * Returns the nodes of the given type, as listed by the host.
     *
     * @return a list of flow nodes
     */
    public List collectNodesOfType(Class type, boolean descend)
    {
        return context.collectNodes(this, type, descend);
    }

    public String name()
    {
        return name;
    }

    public FlowHost getHost()
    {
        return context;
    }

    public int hashCode()
    {
        // Identity hash, matching identity equality, so each element is a distinct key in hash
        // collections.
        return System.identityHashCode(this);
    }

    public void setDescription(String name)
    {
        description = name;
    }

    /**
     * The name changes only when the host lookup of the new id throws ErrorDetailException. If an
     * element is found under that id, FailureException is thrown and the name stays.
     */
    public void rename(String id) throws FailureException
    {
        try
        {
            FlowElement result = context.findElement(id);
            if (result != null) // i.e. NOT "no failure"
                throw new FailureException(id);
        }
        catch (ErrorDetailException ex)
        {
            name = id; // i.e. "no failure"
        }
    }

    /**
     * Returns the representation of this flow element produced by {@link XmlSerializer}.
     *
     * @return the serialized element
     */
    public String toString()
    {
        return XmlSerializer.serialize(this);
    }

}
