package app.workflow;

import java.util.Collection;
import session2.Session;

/**
 * The defaults rename other members. getElement, getStream and addElement use the entry, getTarget
 * and getProtocol use the session, and getItem and putItem use the named members.
 */
public interface Module extends ArgumentedNode, Element2
{
    public Session getSession();

    public NamedObject getNamed(String name);

    public Collection getMembers();

    public String getVersion();

    public String getNamespace();

    public FlowElement getEntry();

    public void setSession(Session ctxt);

    public void put(String key, NamedObject obj);

    public void removeMember(String key);

    public void setVersion(String version);

    /**
     * addElement only calls this method, so it replaces the entry and does not add one.
     */
    public void setEntry(FlowElement node);

    /** Returns the entry (the stream output), as {@link #getEntry()}. */
    public default FlowElement getElement()
    {
        return getEntry();
    }

    /** Returns the entry (the stream output), as {@link #getEntry()}. */
    public default FlowElement getStream()
    {
        return getEntry();
    }

    /** Returns the session output to, as {@link #getSession()}. */
    public default Session getTarget()
    {
        return getSession();
    }

    /** Returns the session output to, as {@link #getSession()}. */
    public default Session getProtocol()
    {
        return getSession();
    }

    /** Returns the named member, as {@link #getNamed(String)}. */
    public default NamedObject getItem(String name)
    {
        return getNamed(name);
    }

    /** Adds a named member, as {@link #put(String, NamedObject)}. */
    public default void putItem(String key, NamedObject obj)
    {
        put(key, obj);
    }

    /** Sets the entry (the stream output), as {@link #setEntry(FlowElement)}. */
    public default void addElement(FlowElement node)
    {
        setEntry(node);
    }
}
