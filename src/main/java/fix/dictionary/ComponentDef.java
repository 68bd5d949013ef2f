package fix.dictionary;

public class ComponentDef
	extends MessageDef
{
	final boolean repeating;

	public ComponentDef(int id, boolean repeating)
	{
		super(id, null, null);
		this.repeating = repeating;
	}
}
