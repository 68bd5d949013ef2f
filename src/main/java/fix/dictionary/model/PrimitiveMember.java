package fix.dictionary.model;

/**
 * A member of a primitive type, or a fixed number of them (e.g. a char array).
 */
public class PrimitiveMember
	extends Member
	implements TypedMember
{
	private final PrimitiveType type;

	PrimitiveMember(String name, PrimitiveType type, int count)
	{
		super(name, type.typeName, 0, count, 0);
		this.type = type;
	}

	@Override
	public PrimitiveType getType()
	{
		return type;
	}

	@Override
	public int getLength()
	{
		return type.size * declaredLength;
	}

	@Override
	public FieldValue getDefaultValue()
	{
		return null;
	}

	@Override
	public boolean isRepeating()
	{
		return false;
	}
}
