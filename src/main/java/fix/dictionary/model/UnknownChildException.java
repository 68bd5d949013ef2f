/*
 * Signals a child name not found in a composite, with the name as the message.
 */
package fix.dictionary.model;

public class UnknownChildException
	extends LookupException
{
	public UnknownChildException(String tagName)
	{
		super(tagName);
	}
}
