package fix.dictionary.model;

/**
 * A member of a primitive type, or a fixed number of them (e.g. a char array); its default is
 * the type's null value, which an optional field that is not given takes.
 */
public class PrimitiveMember
	extends Member
	implements TypedMember
{
	private final PrimitiveType type;
	private final FieldValue nullValue;

	PrimitiveMember(String name, PrimitiveType type, int count, FieldValue nullValue)
	{
		super(name, type.typeName, 0, count, 0);
		this.type = type;
		this.nullValue = nullValue;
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
		return nullValue;
	}

	@Override
	public boolean isRepeating()
	{
		return false;
	}
}
