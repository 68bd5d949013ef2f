package fix.dictionary.model;

/**
 * Children are FieldContainers, reached by iteration, tag or name.
 */
public interface ComponentContainer
extends Iterable<FieldContainer>
{
	/**
	 * Returns the nested field container for a member with the specified tag.
	 *
	 * @param   tag  The tag of the member to be returned at the nested level.
	 *
	 * @return  The nested level field container with the specified tag.
	 *
	 * @exception  UnknownMemberException  Thrown if there is no member with the
	 *             specified tag at the nested level.
	 */
	public FieldContainer getChild(int tag)
    throws UnknownMemberException;

	/**
	 * Returns the nested field container for a member with the specified name.
	 *
	 * @param   name  The name of the member to be returned at the nested level.
	 *
	 * @return  The nested field container with the specified name.
	 *
	 * @exception  UnknownMemberException  Thrown if there is no member with the
	 *             specified name at the nested level.
	 */
	public FieldContainer getChildByName(String name)
    throws UnknownMemberException;
}
