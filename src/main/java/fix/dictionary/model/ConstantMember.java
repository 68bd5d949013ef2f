package fix.dictionary.model;

/**
 * A member with a value given by the schema; a constant one takes no room in
 * the message.
 */
public class ConstantMember
	extends Member
{
	private final FieldValue value;
	private final Presence presence;

	public ConstantMember(
        String name,
        String typeName,
        int tag,
        int declaredLength,
        int offset,
        FieldValue value,
        Presence presence
    )
	{
		super(name, typeName, tag, declaredLength, offset);
		this.value = value;
		this.presence = presence;
	}

	public Presence getPresence()
	{
		return presence;
	}

	public FieldValue getValue()
	{
		return value;
	}

	@Override
	public int getLength()
	{
		return presence == Presence.CONSTANT ? 0 : value.getType().size;
	}

	@Override
	public FieldValue getDefaultValue()
	{
		return value;
	}

	@Override
	public boolean isRepeating()
	{
		return false;
	}
}
