package fix.dictionary.model;

public class MissingAttributeException
	extends LookupException
{
	public MissingAttributeException(String attributeName)
	{
		super(attributeName);
	}
}
