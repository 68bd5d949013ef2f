/*
 * Forwards length, default value and repeating flag to a target member supplied later through
 * setTarget. Those calls throw until the target is set, and an assertion allows setting it only
 * once.
 */
package fix.dictionary.model;

public class AliasMember
	extends Member
{
	private Member target;

	public AliasMember(
        String name,
        int tag,
        int declaredLength,
        int offset
    )
	{
		super(name, null, tag, declaredLength, offset);
	}

	@Override
	public int getLength()
	{
		return target.getLength();
	}

	@Override
	public FieldValue getDefaultValue()
	{
		return target.getDefaultValue();
	}

	@Override
	public boolean isRepeating()
	{
		return target.isRepeating();
	}

	void setTarget(Member target)
	{
		assert this.target == null;
		this.target = target;
	}
}
