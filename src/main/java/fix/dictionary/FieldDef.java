package fix.dictionary;

public class FieldDef
{
	final FixVersion version;
	final int number;
	final String name;
	final DataType type;
	private boolean sequence;

	public FieldDef(FixVersion version, int number, String name, DataType type)
	{
		this.version = version;
		this.number = number;
		this.name = name;
		this.type = type;
	}

	public int getNumber()
	{
		return number;
	}

	public int tag()
	{
		return number;
	}

	public String name()
	{
		return name;
	}

	/**
	 * Returns the format of the field's values (e.g. the date pattern of a
	 * timestamp), empty if its type declares none.
	 */
	public String format()
	{
		return type.getPattern();
	}

	/**
	 * Returns the length of the field's formatted values, 0 if the type
	 * declares no format.
	 */
	public int length()
	{
		return format().length();
	}

	/**
	 * Tells whether the field counts the entries of a repeating group.
	 */
	public boolean isGroup()
	{
		return sequence;
	}

	void setSequence(boolean sequence)
	{
		this.sequence = sequence;
	}
}
