package fix.dictionary.model;

public class LookupException
	extends Exception
{
	public LookupException(String name)
	{
		super(name);
	}
}
