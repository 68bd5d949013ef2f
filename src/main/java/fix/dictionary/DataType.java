package fix.dictionary;

public class DataType
{
	public static final DataType INT_TYPE = new DataType(FieldType.INT.typeName, null, "");

	final String name;
	final DataType baseType;
	final String pattern;

	public DataType(String name, DataType baseType, String pattern)
	{
		this.name = name;
		this.baseType = baseType;
		this.pattern = pattern;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Returns the format of the values of this type; a type that declares
	 * none has the format of its base type.
	 */
	public String getPattern()
	{
		if (pattern.isEmpty() && baseType != null)
			return baseType.getPattern();
		return pattern;
	}

	/**
	 * Returns the ordinal of the {@link FieldType} this type is or derives
	 * from, or -1 if it derives from none of them.
	 */
	public int getCode()
	{
		for (DataType t = this; t != null; t = t.baseType)
		{
			for (FieldType f : FieldType.values())
			{
				if (f.typeName.equals(t.name))
					return f.ordinal();
			}
		}
		return -1;
	}
}
