/*
 * Signals a failed member lookup; a tag is reported in angle brackets, for example <55>.
 */
package fix.dictionary.model;

public class UnknownMemberException
	extends LookupException
{
	public UnknownMemberException(int memberTag)
	{
		super("<" + memberTag + ">");
	}

	public UnknownMemberException(String name)
	{
		super(name);
	}
}
