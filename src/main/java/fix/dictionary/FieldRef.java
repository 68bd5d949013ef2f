package fix.dictionary;

public class FieldRef
{
	final FieldDef field;
	final boolean required;

	public FieldRef(FieldDef field, boolean required)
	{
		this.field = field;
		this.required = required;
	}
}
