package fix.dictionary;

import java.util.ArrayList;
import java.util.List;

public class MessageDef
{
	final int id;
	final String msgType;
	final String name;
	final List contents = new ArrayList();

	public MessageDef(int id, String msgType, String name)
	{
		this.id = id;
		this.msgType = msgType;
		this.name = name;
	}

	void addField(FieldRef field)
	{
		contents.add(field);
	}

	void addEntries(List entries)
	{
		contents.addAll(entries);
	}

	public int getId()
	{
		return id;
	}

	public String getMsgType()
	{
		return msgType;
	}

	public String getName()
	{
		return name;
	}
}
