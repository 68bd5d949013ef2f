package app.workflow;

import expr.Symbol;
import session2.Session;
import types.DataType;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the events of its entry stream to a session (a document); the
 * named members map the output fields.
 */
public class OutputNode extends LookupNode implements Module
{

    private Session session;
    private FlowElement entry;
    private String version;
    private final Map members = new LinkedHashMap();

    public OutputNode(FlowHost context, String id)
    {
        super(context, id, null);
    }

    public NodeType getKind()
    {
        return NodeType.OUTPUT;
    }

    public Session getSession()
    {
        return session;
    }

    public NamedObject getNamed(String name)
    {
        return (NamedObject) members.get(name);
    }

    public Collection getMembers()
    {
        return Collections.unmodifiableCollection(members.values());
    }

    public String getVersion()
    {
        return version;
    }

    /** The name space of the output is the name of its session. */
    public String getNamespace()
    {
        return session == null ? null : session.name();
    }

    public FlowElement getEntry()
    {
        return entry;
    }

    public void setSession(Session ctxt)
    {
        if (session != null)
            session.removeEventSink(this);
        session = ctxt;
        if (session != null)
            session.addEventSink(this);
    }

    public void put(String key, NamedObject obj)
    {
        members.put(key, obj);
    }

    public void removeMember(String key)
    {
        members.remove(key);
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public void setEntry(FlowElement node)
    {
        entry = node;
    }

    public String[] getArgumentNames()
    {
        return entry == null ? new String[0] : new String[] {null};
    }

    public FlowElement[] getArgumentNodes()
    {
        return entry == null ? new FlowElement[0] : new FlowElement[] {entry};
    }

    public void replaceChild(String id, FlowElement after) throws ExecutionException
    {
        if (entry == null || !id.equals(entry.name()))
            throw new ExecutionException(id);
        entry = after;
    }

    public Symbol declare(String id, DataType type)
    {
        return addMember(newMember(id, type));
    }

    public void accept(FlowVisitor visitor, Object data)
    {
        visitor.enter(this, data);
        visitor.leave(this, data);
    }

}
