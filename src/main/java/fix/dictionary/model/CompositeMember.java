/*
 * Groups ordered child members under a namespace. Each child gets this composite as its parent,
 * and names must be unique. Length and offsets come from walking the children in order: a child
 * with a non-zero offset restarts the running position there, and the others follow the previous
 * child. Any repeating child makes the composite repeating and its length -1.
 */
package fix.dictionary.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CompositeMember
	extends Member
	implements Iterable
{
	final List children = new ArrayList();
	final String namespace;

	public CompositeMember(
        String name,
        String documentation,
        String typeName,
        int tag,
        int declaredLength,
        String namespace,
        int offset
    )
    {
        super(name, typeName, tag, declaredLength, offset);
        this.namespace = namespace;
    }

    /**
     * A duplicate name throws DuplicateMemberException. An assertion checks that the member has no
     * parent yet before the parent link is set.
     */
    void addChild(Member member)
    	throws DuplicateMemberException
    {
    	if (findChild(member.name) != null)
    		throw new DuplicateMemberException(member);
    	assert member.parent == null;
    	member.parent = this;
    	children.add(member);
    }

	@Override
	public int getLength()
    {
        // Example: children of length 4, then 2, then 8 with an explicit offset of 10 give 4, then
        // 6, then 10 + 8 = 18.
        int length = 0;
        for (Iterator it = children.iterator(); it.hasNext();)
        {
            Member member = (Member)it.next();
            if (member.isRepeating())
                return -1;
            if (member.offset != 0)
                length = member.offset;
            length += member.getLength();
        }
        return length;
    }

    @Override
    public FieldValue getDefaultValue()
    {
    	// Takes the default from the first child, so at least one child is required.
    	return ((Member)children.get(0)).getDefaultValue();
    }

    /**
     * Only for children without an explicit offset. With the children above, the second child's
     * offset is 4, and a child after the one at 10 with length 8 would start at 18.
     */
    int offsetOf(Member member)
    {
        assert children.contains(member);
        assert member.offset == 0;
        int offset = 0;
        for (Iterator it = children.iterator(); it.hasNext();)
        {
            Member child = (Member)it.next();
            if (child == member)
                return offset;
            if (child.offset != 0)
                offset = child.offset + child.getLength();
            else
                offset += child.getLength();
        }
        // Reached only if member is not a child, which the first assertion rules out.
        assert false;
        return -1;
    }

    @Override
    public String getDescription()
    {
        return namespace;
    }

    /**
     * Returns the member with the specified name.
     *
     * @param   name  The name of the requested member.
     *
     * @return  The member with the specified name.
     *
     * @exception  UnknownChildException  Thrown if there is no member with the
     *             specified name.
     */
    public Member getChild(String name)
        throws UnknownChildException
    {
        Member member = findChild(name);
        if (member == null)
            throw new UnknownChildException(name);
        return member;
    }

    Member findChild(String name)
    {
        for (Iterator it = children.iterator(); it.hasNext();)
        {
            Member member = (Member)it.next();
            if (member.name.equals(name))
                return member;
        }
        return null;
    }

    /**
     * Returns the internal list itself rather than a copy.
     */
    public List getChildren()
    {
        return children;
    }

    @Override
    public boolean isRepeating()
    {
        for (Iterator it = children.iterator(); it.hasNext();)
            if (((Member)it.next()).isRepeating())
                return true;
        return false;
    }

	@Override
	public Iterator iterator()
	{
		return children.iterator();
	}
}
