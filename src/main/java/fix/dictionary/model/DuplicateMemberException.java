package fix.dictionary.model;

public class DuplicateMemberException
	extends Exception
{
	public DuplicateMemberException(Member member)
	{
		super(member.getName());
	}
}
