package fix.dictionary;

public class EnumDataType
	extends DataType
{
	final String[] values;

	public EnumDataType(DataType type, String[] values)
	{
		super(type.name, type, "");
		this.values = values;
	}
}
