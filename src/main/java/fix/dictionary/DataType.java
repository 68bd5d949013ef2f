package fix.dictionary;

public class DataType
{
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
}
