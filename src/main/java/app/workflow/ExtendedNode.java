package app.workflow;

import java.util.Collection;

public interface ExtendedNode extends ArgumentedNode, ListableFlow
{
    public void setFrame(CallFrame scope)
        throws DuplicateEntryException;

    public Collection getEntries();

    public FlowElement getStart();

    public FlowElement getEnd();

    public void setLabel(String label)
        throws ParseException2;

    public void setStart(FlowElement start);

    public void setEnd(FlowElement end);
}
